/*
 * Common contract for widget sources: error message id, retry permission, loading flag and
 * starting a load.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service

import io.reactivex.disposables.Disposable

interface WidgetListService {
    fun getErrorMessageId(): Int
    fun canRetry(): Boolean
    fun isLoading(): Boolean
    fun loadWidgets(selectedType: String): Disposable
}
