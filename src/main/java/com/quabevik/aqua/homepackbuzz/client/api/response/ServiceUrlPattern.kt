package com.quabevik.aqua.homepackbuzz.client.api.response

class ServiceUrlPattern @JvmOverloads constructor(val pathPattern: String,
                        val windowIndex: Int,
                        val isHistorical: Boolean,
                        val isReloadOnClose: Boolean=false) {

    /**
     * Values for windowIndex, from 0 for home to 4 for popup.
     */
    companion object {
        const val WINDOW_INDEX_HOME = 0
        const val WINDOW_INDEX_MAIN = 1
        const val WINDOW_INDEX_SUB = 2
        const val WINDOW_INDEX_DETAIL = 3
        const val WINDOW_INDEX_POPUP = 4
    }
}
