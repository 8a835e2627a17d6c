/*
 * Loads widgets through the client API in an RxJava chain and hands each one to the adapter on the
 * main thread. Its load failures may be retried. isLoading reads the public loading flag, which
 * nothing in this class sets.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service

import androidx.room.c0_2
import com.quabevik.appwidget.CallbackDispatcher
import com.quabevik.aqua.homepackbuzz.widget.client.api.WidgetClientApi
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.AppWidgetListAdapter
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.PageState
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget
import com.quabevik.aqua.launcher.buzzhome.R
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.mixed.MaybeFlatMapObservable
import app.common.AsyncLoadTask
import app.deviceid.UiRunnable
import app.viewmodel2.EventViewModel
import java.util.concurrent.atomic.AtomicBoolean

class ClientWidgetListService (
    @JvmField val adapter: AppWidgetListAdapter,
    @JvmField val clientApi: WidgetClientApi,
    @JvmField val viewModel: EventViewModel,
): WidgetListService   {

    @JvmField val loading = AtomicBoolean(false)

    val config = PageState()

    override fun getErrorMessageId(): Int {
        return R.string.message_error_widget_load_failed
    }

    override fun canRetry():Boolean {return true}

    override fun isLoading(): Boolean {return loading.get()}

    override fun loadWidgets(type: String): Disposable {
        // The task runs on an IO thread once subscribed. A null result makes the Maybe complete
        // empty, so no item is emitted.
        val maybe = io.reactivex.internal.operators.maybe.MaybeFromCallable(AsyncLoadTask(this, type, 6))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        // The single result is cast to a list and emitted item by item. A non-list value throws
        // ClassCastException, which reaches the error callback.
        return MaybeFlatMapObservable(maybe, io.reactivex.functions.Function<Any?, io.reactivex.ObservableSource<AppWidget>> {
            @Suppress("UNCHECKED_CAST")
            io.reactivex.Observable.fromIterable(it as List<AppWidget>)
        })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe (
                c0_2(adapter,29),
                CallbackDispatcher(this,27),
                UiRunnable(this,4),
                Functions.emptyConsumer()
            )
    }

}
