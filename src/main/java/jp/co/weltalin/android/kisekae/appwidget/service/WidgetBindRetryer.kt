/*
 * On a widget restore error it logs the exception and shows a failure toast. @JvmOverloads lets
 * Java callers pass only the view. The DAO and type resolver then come from AppWidgetHelper for
 * the view's context, and the schedulers default to RxJava's io and Android's main thread.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import android.annotation.SuppressLint
import android.view.View

import com.quabevik.appwidget.AppWidgetHelper
import com.quabevik.aqua.launcher.buzzhome.R

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import app.util.LauncherUtils
import ui.ToastUtils
import app.widget2.WidgetBindInfoDao
import common.Clock

class WidgetBindRetryer @JvmOverloads constructor(@JvmField val view: View,
                        val widgetBindInfoDB: WidgetBindInfoDao = AppWidgetHelper.getInstance(view.context).getDatabase(),
                        // Looks up a widget's type on the widget service.
                        @JvmField val typeResolver: Clock = Clock(AppWidgetHelper.getInstance(view.context).getDataStore().widgetApi),
                        val ioScheduler: Scheduler = Schedulers.io(),
                        val mainScheduler: Scheduler = AndroidSchedulers.mainThread()) {
    /**
     * The toast runs inside Completable.fromAction with subscribeOn, so it is shown on
     * mainScheduler even when retry is called from another thread. Both subscribe callbacks are
     * empty, so any error raised by the toast is dropped.
     */
    @SuppressLint("CheckResult")
    fun retry(e: Exception) {
        LauncherUtils.logError(e)
        Completable.fromAction {
            ToastUtils.showToast(view, R.string.restore_widget_fail_message)
        }.subscribeOn(mainScheduler)
                .subscribe({}, {})
    }
}
