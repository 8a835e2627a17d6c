package com.quabevik.aqua.launcher.app.loader

import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.LoaderContext
import com.quabevik.aqua.launcher.model.LoaderListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.support.CommonUtils2

/**
 * Each loaded item starts its own coroutine in the supplied scope. The item itself is never passed on,
 * only the loader context.
 */
class AllAppsItemListener<T>(val scope: CoroutineScope, val loader: AllAppsLoader) : LoaderListener<T> {
    override fun onLoadItem(loaderContext: LoaderContext, item: T) {
        item as AbsItem?
        scope.launch(Dispatchers.Default) {
            loader.onItemLoaded(scope, loaderContext)
        }
    }
}
