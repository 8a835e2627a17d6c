/*
 * Pairs a model loader with its callbacks and a counter that WorkspaceLoadStarter raises on each
 * load.
 */
package com.quabevik.aqua.launcher.app.loader

import com.quabevik.aqua.launcher.model.ModelLoader

class LoadSession(
        @JvmField val modelLoader: ModelLoader,
        @JvmField val callbacks: LoaderCallbacks
) {
    @JvmField
    var activeCount = 0
}
