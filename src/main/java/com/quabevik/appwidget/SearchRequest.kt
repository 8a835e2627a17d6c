package com.quabevik.appwidget

import android.content.Context
import com.quabevik.aqua.launcher.buzzhome.R
import app.dialog.ProgressDialog
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.ErrorLogger
import app.cache.DialogUtils

class SearchRequest(
    val context: Context,
    val requestType: Int,
    val widgetName: String?
) {

    val loadingDialog: ProgressDialog = ProgressDialog(context).apply {
        setMessage(R.string.loading_msg)
    }

    fun execute(onCallback: () -> Unit): Disposable {
        kotlin.reflect.jvm.internal.impl.builtins.e_2.X(loadingDialog)
        return Completable.create {
            val newWidget = Widget(context, widgetName)
            newWidget.setAppWidgetId(requestType)
            newWidget.bindAppWidget()
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Action {
                    DialogUtils.dismissDialog(loadingDialog)
                    onCallback()
                },
                Consumer {
                    DialogUtils.dismissDialog(loadingDialog)
                    ErrorLogger.log(it)
                }
            )
    }
}
