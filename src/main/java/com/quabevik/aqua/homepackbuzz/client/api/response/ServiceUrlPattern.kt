/*
 * Jackson builds this from JSON. It holds a URL path pattern, the window index it targets, a
 * historical flag and a reload-on-close flag, and reload-on-close defaults to false.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class ServiceUrlPattern @JsonCreator constructor(@JsonProperty("pathPattern") val pathPattern: String,
                        @JsonProperty("windowIndex") val windowIndex: Int,
                        @JsonProperty("historical") val isHistorical: Boolean,
                        @JsonProperty("reloadOnClose") val isReloadOnClose: Boolean=false) {

    /**
     * Named values for `windowIndex`, numbered 0 to 4.
     */
    companion object {
        const val WINDOW_INDEX_HOME = 0
        const val WINDOW_INDEX_MAIN = 1
        const val WINDOW_INDEX_SUB = 2
        const val WINDOW_INDEX_DETAIL = 3
        const val WINDOW_INDEX_POPUP = 4
    }
}
