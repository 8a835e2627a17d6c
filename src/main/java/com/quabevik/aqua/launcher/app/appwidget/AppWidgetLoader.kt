/*
 * Binds the app widgets of a workspace by streaming its items through a binding-form
 * ThemeChooserPanel. That panel resolves each fake widget on the main thread and passes it to
 * onWidgetBound. onBindingComplete then runs on the main thread once all items are done or any one
 * fails.
 */
package com.quabevik.aqua.launcher.app.appwidget

import android.content.Context
import android.view.View
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.Workspace
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AppWidgetLoader(
        val onWidgetBound: (AppWidgetLoader, View, AppWidgetItem, LauncherAppWidgetProviderInfo) -> Unit,
        val listAppWidgetItems: (Workspace) -> List<AppWidgetItem>,
        val onBindingComplete: (AppWidgetLoader) -> Unit) {
    var bindingContext: ThemeChooserPanel? = null

    var isLoaded = false
    var isCancelled = false
    var attemptCount = 0
    var silent = false
    /**
     * True while the latest binding subscription is still live; false before the first bindWidgets
     * call.
     */
    val isBinding: Boolean
        get() = bindingContext?.let {
            !(it.disposable as Disposable).isDisposed
        } ?: false

    fun bindWidgets(context: Context, workspaceView: WorkspaceView) {
        val bindingContext = ThemeChooserPanel(context, workspaceView, this, onWidgetBound)
        this.bindingContext = bindingContext
        bindingContext.apply {
            val workspace = workspaceView.tag as Workspace
            // The workspace is read from the view's tag, so that tag must be a Workspace. Items
            // are listed on the io scheduler. Completion and error both end in onBindingComplete,
            // so callers get one signal either way.
            disposable = Observable.fromIterable(listAppWidgetItems(workspace)).
                    flatMapCompletable { bindAndResolveFakeAppWidget(it) }.
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe( { onBindingComplete(this@AppWidgetLoader) }, { onBindingComplete(this@AppWidgetLoader) })
        }
    }
}
