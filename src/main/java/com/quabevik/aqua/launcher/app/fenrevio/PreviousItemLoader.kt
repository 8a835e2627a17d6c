@file:JvmName("PreviousItemLoader")

package com.quabevik.aqua.launcher.app.fenrevio

import android.annotation.SuppressLint
import android.content.Context
import com.quabevik.aqua.launcher.model.Workspace

@SuppressLint("CheckResult")
fun load(context: Context, source: PreviousItemSource, workspace: Workspace, listener: (List<PreviousItem>) -> Unit) {
    // The subscription result is not kept, which is why CheckResult is suppressed.
    PreviousItemFenrevioLoader(source, context, workspace).let {
        io.reactivex.internal.operators.single.SingleFromCallable(it)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(PreviousItemsHandler(listener, context), androidx.room.g.C)
    }
}
