/*
 * One importable app row; check is its only mutable field, written by the list.
 */
package com.quabevik.aqua.launcher.app.brinelor.importing

import android.content.Intent
import android.graphics.drawable.Drawable

data class App(
    val applicationId: String,
    val icon: Drawable,
    val title: String,
    var check: Boolean,
    val intent: Intent?,
)
