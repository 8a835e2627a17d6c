@file:JvmName("PreviousItemLoader")

package com.quabevik.aqua.launcher.app.fenrevio

import android.annotation.SuppressLint
import android.content.Context
import com.quabevik.aqua.launcher.model.Workspace

@SuppressLint("CheckResult")
fun load(context: Context, source: PreviousItemSource, workspace: Workspace, listener: (List<PreviousItem>) -> Unit) {
    // The subscription result is not kept, which is why CheckResult is suppressed.
    PreviousItemFenrevioLoader(source, context, workspace).let {
        io.reactivex.internal.operators.single.b(it)
            .e(se.a.c)
            .b(ke.a.a())
            .c(PreviousItemsHandler(listener, context), androidx.room.g.C)
    }
}
