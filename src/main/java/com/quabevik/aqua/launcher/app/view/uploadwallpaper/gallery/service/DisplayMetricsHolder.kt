/*
 * Wraps the DisplayMetrics whose pixel sizes cap background scaling.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.service

import android.util.DisplayMetrics

class DisplayMetricsHolder(val displayMetrics: DisplayMetrics)
