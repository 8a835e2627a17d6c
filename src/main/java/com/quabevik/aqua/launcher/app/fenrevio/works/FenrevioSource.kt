/*
 * Carries a fenrevio's origin URI, optional authority and changeable type.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works

class FenrevioSource(
    val originUri: String,
    val authority: String?,
    var type: String
)
