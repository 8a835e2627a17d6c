/*
 * Sort details from a paged response; each field has a default, so it can be built with no
 * arguments.
 */
package com.quabevik.aqua.homepackbuzz.widget.client.api

data class Sort(val direction: String = "",
           val property: String = "",
           val ignoreCase: Boolean = false,
           val nullHandling: String = "",
           val descending: Boolean = false,
           val ascending: Boolean = false)
