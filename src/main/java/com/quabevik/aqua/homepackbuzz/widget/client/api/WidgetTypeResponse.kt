/*
 * Carries a single widget type string; unknown JSON fields are ignored.
 */
package com.quabevik.aqua.homepackbuzz.widget.client.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class WidgetTypeResponse(
    val wtype: String? = null
)
