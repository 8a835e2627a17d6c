/*
 * Prepares widget data when constructed: it fills a map of fake items with defaults, then collects
 * the widget items out of the given items. With none, the shared config is marked enabled at once.
 * Otherwise a sync task runs on the IO scheduler under a timeout and then hands the fake items and
 * config to a completion action. The subscription is kept in a composite disposable.
 */
package app.widget.loader

import androidx.room.e_2
import common.Clock
import io.reactivex.schedulers.Schedulers
import app.widget.id.WidgetIdResolver
import app.widget2.WidgetBindInfoDao
import com.quabevik.aqua.launcher.app.appwidget.WidgetTapRunnable
import com.quabevik.aqua.launcher.app.fenrevio.function.widget.DefaultWidget
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.FakeItemData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.disposables.EmptyDisposable
import io.reactivex.internal.operators.completable.CompletableFromAction
import java.util.concurrent.TimeUnit

class DefaultWidgetLoader(@JvmField val context: Clock?, appWidgetHost: WidgetBindInfoDao?, items: Iterable<AbsItem>) {
    @JvmField
    val fakeItems = mutableMapOf<String, FakeItemData>()
    @JvmField
    val valueResolver = WidgetIdResolver()
    @JvmField
    val bindInfoRepository = appWidgetHost
    @JvmField
    val config = WidgetResolverConfig(context)
    val dispatcher = Clock()
    @JvmField
    val widgetKeys = mutableMapOf<AppWidgetItem, String>()
    val disposables = CompositeDisposable()

    init {
        DefaultWidget.addDefaultItems(fakeItems)
        val apps = mutableListOf<AppWidgetItem>()
        // Only AppWidgetItem entries are collected, and their count decides which branch below
        // runs.
        items.forEach {
            if (it is AppWidgetItem) {
                apps.add(it)
            }
        }
        val job = if (apps.isEmpty()) {
            DefaultWidget.addDefaultItems(fakeItems)
            // With no widget items no sync is started, so nothing else would set the flag that
            // readers of the config wait on.
            config.isEnabled = true
            EmptyDisposable.INSTANCE
        } else {
            // Sync runs on the scheduler and gives up after three seconds
            io.reactivex.internal.operators.completable.CompletableFromAction(WidgetSyncTask(apps, config, fakeItems))
                .subscribeOn(Schedulers.io())
                .timeout(3L, TimeUnit.SECONDS)
                .subscribe(WidgetTapRunnable(fakeItems, config, 1), e_2.u)
        }

        // Both branches produce a Disposable, so the running sync can be disposed together with
        // anything else added later.
        disposables.add(job)

    }

    companion object {
        /**
         * WidgetResolverConfig.keepsEveryWidget reads this set: providers from these packages keep
         * every widget, while other providers keep one each.
         */
        @JvmField
        val targetPackages = setOf("com.quabevik.aqua.launcher.buzzhome", "jp.co.weltalin.android.ybrowser")
    }
}
