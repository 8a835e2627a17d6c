/*
 * Loads previous items on the io scheduler and hands the resulting list to the listener on the
 * main thread; JvmName lets Java call this as PreviousItemLoader.load.
 */
@file:JvmName("PreviousItemLoader")

package com.quabevik.aqua.launcher.app.fenrevio

import android.annotation.SuppressLint
import android.content.Context
import com.quabevik.aqua.launcher.model.Workspace

/**
 * The Disposable returned by subscribe is dropped, so a started load cannot be cancelled from
 * here.
 */
@SuppressLint("CheckResult")
fun load(context: Context, source: PreviousItemSource, workspace: Workspace, listener: (List<PreviousItem>) -> Unit) {
    PreviousFenrevioItemLoader(source, context, workspace).let {
        @Suppress("UNCHECKED_CAST")
        io.reactivex.internal.operators.single.SingleFromCallable(it as java.util.concurrent.Callable<List<PreviousItem>>)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            // A failed load is logged, as the tree's other Rx errors are (ErrorLogger::log).
            .subscribe(PreviousItemsHandler(listener, context), io.reactivex.functions.Consumer<Throwable> { logging.ErrorLogger.log(it) })
    }
}
