/*
 * Immutable record of one phone contact, tagged with its widget slot index.
 */
package com.quabevik.aqua.launcher.widget.data

data class Contact (val index: Int, val id: String, val name: String, val phoneNumber: String)
