/*
 * On creation, the activity runs a LauncherTask off the main thread. It passes the result to
 * DispatchAdapter, or any error to DispatchingCallback, on the main thread. It also observes
 * CardSelectionViewModel's live data with a ChooserObserver, set up by the IS_CHOOSER intent
 * extra. The subscription is kept in compositeDisposable, which onDestroy disposes before the
 * superclass teardown.
 */
package jp.co.weltalin.android.kisekae.appwidget

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.dispatch.DispatchAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import base.BaseActivity
import com.quabevik.aqua.launcher.app.otherlauncher.LauncherTask
import com.quabevik.aqua.launcher.app.wallpaper.DispatchingCallback
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import observer.ChooserObserver
import viewmodel.CardSelectionViewModel

class AllWidgetActivity : BaseActivity() {

    @JvmField
    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The task runs on the io scheduler and its outcome is observed on the main thread, so
        // both consumers are called on the main thread.
        val disposable = io.reactivex.internal.operators.maybe.MaybeFromCallable(LauncherTask(this, 5))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                DispatchAdapter(this, 10),
                DispatchingCallback(this, 6)
            )
        compositeDisposable.add(disposable)

        // A missing intent and a missing extra both count as false.
        val isChooser = intent?.getBooleanExtra("IS_CHOOSER", false) ?: false
        ViewModelProvider(this)
            .get(CardSelectionViewModel::class.java).apply {
                    liveData.observe(this@AllWidgetActivity, ChooserObserver(isChooser, this@AllWidgetActivity))
                }
    }

    companion object {
        const val NO_FLAGS = 0
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops a task that is still pending from delivering into
        // a destroyed activity.
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
