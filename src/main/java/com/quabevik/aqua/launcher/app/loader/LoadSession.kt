package com.quabevik.aqua.launcher.app.loader

import com.quabevik.aqua.launcher.model.ModelLoader

class LoadSession(
        val modelLoader: ModelLoader,
        val callbacks: LoaderCallbacks
) {
    /**
     * Incremented once per WorkspaceLoadStarter.loadItems call and starts at zero.
     */
    var activeCount = 0
}
