package com.quabevik.appwidget

import android.content.Context
import com.quabevik.aqua.launcher.buzzhome.R
import app.dialog.ProgressDialog
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.ErrorLogger
import app.cache.DialogUtils

class SearchRequest(
    @JvmField val context: Context,
    @JvmField val requestType: Int,
    @JvmField val query: String?
) {

    @JvmField
    val loadingDialog: ProgressDialog = ProgressDialog(context).apply {
        setMessage(R.string.loading_msg)
    }

    /**
     * Binds the widget uri (query) to the app widget id (requestType) in the background, then
     * reloads that widget and closes the dialog before onCallback runs.
     */
    fun execute(onCallback: () -> Unit): Disposable {
        com.quabevik.aqua.launcher.app.shrunk.e_2.safeShow(loadingDialog)
        return Completable.fromAction(BackgroundTask(this, 0))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                CallbackTask(this, onCallback, 0),
                Consumer {
                    DialogUtils.dismissDialog(loadingDialog)
                    ErrorLogger.log(it)
                }
            )
    }
}
