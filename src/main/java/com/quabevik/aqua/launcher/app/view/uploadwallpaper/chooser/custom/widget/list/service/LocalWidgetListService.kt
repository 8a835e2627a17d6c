/*
 * Loads locally stored widget metadata, keeps the entries matching the requested type, converts
 * them and passes each result to the adapter on the main thread. Unlike the client source, it
 * reports a not-found message and forbids retrying. isLoading reads the public loading flag, which
 * this class never sets.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service

import androidx.room.c0_2
import com.quabevik.appwidget.ActionDispatcher
import com.quabevik.appwidget.CallbackDispatcher
import com.quabevik.aqua.launcher.app.otherlauncher.LauncherTask
import com.quabevik.aqua.launcher.app.settings.SettingsCallbackRouter
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.AppWidgetListAdapter
import com.quabevik.aqua.launcher.buzzhome.R
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.mixed.MaybeFlatMapObservable
import app.deviceid.TaskRunnable
import app.viewmodel2.EventViewModel
import app.widget2.WidgetConfigDao
import app.widget2.WidgetMetaData
import app.widget3.WidgetFiles
import java.util.concurrent.atomic.AtomicBoolean

class LocalWidgetListService (
    @JvmField val adapter: AppWidgetListAdapter,
    @JvmField val repository: WidgetFiles,
    @JvmField val settings: WidgetConfigDao,
    @JvmField val viewModel: EventViewModel,
): WidgetListService {

    @JvmField val loading = AtomicBoolean(false)

    override fun getErrorMessageId(): Int {
        return R.string.message_error_widget_not_found
    }

    override fun canRetry():Boolean {return false}

    override fun isLoading(): Boolean {return loading.get()}

    override fun loadWidgets(type: String): Disposable {
        // The task runs on an IO thread once subscribed. A null result or an empty list emits
        // nothing, so only the completion callback runs.
        val maybe = io.reactivex.internal.operators.maybe.MaybeFromCallable(LauncherTask(this, 2))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        val observable = MaybeFlatMapObservable(maybe, io.reactivex.functions.Function<Any?, io.reactivex.ObservableSource<WidgetMetaData>> {
            @Suppress("UNCHECKED_CAST")
            io.reactivex.Observable.fromIterable(it as List<WidgetMetaData>)
        })
        // filter and map sit before observeOn, so both run on the IO thread, and only the
        // callbacks run on the main thread. The callbacks handle, in order, each item, an error,
        // completion and subscription.
        return observable.filter(CallbackDispatcher(type, 26)).map(ActionDispatcher(this, 28))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                SettingsCallbackRouter(adapter,8),
                c0_2(this,28),
                TaskRunnable(this,3),
                Functions.emptyConsumer()
            )
    }

}
