/*
 * Holds a fenrevio author's profile fields, all nullable and defaulting to null.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline

data class FenrevioAuthor(
    var photoUrl: String? = null,
    var fullName: String? = null,
    var homepageUrl: String? = null,
    var userName: String? = null
)
