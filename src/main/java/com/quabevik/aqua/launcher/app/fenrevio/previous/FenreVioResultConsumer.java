/*
 * Adapts a Kotlin callback to a ValueConsumer. The type fixed at construction decides how the
 * incoming value is cast before it is passed on: 0 expects a List, 1 an ArrayList, and any other
 * value a BuzzWordResult. A value of the wrong class fails with ClassCastException before the
 * callback runs.
 */
package com.quabevik.aqua.launcher.app.fenrevio.previous;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

import app.function.ValueConsumer;

import search.BuzzWordResult;

import app.event.ThemeEventBus;

import kotlin.jvm.internal.Intrinsics;

public final class FenreVioResultConsumer implements ValueConsumer {

    public final int type;
    public final Function1 callback;

    public FenreVioResultConsumer(Function1 callback, int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        int type = this.type;
        // For example, a consumer built with type 1 and given a plain List that is not an
        // ArrayList throws at the cast. The same value is accepted with type 0.
        if (type == 0) {
            Function1 callback = this.callback;
            List list = (List) obj;
            Intrinsics.checkNotNullParameter(callback, "$tmp0");
            callback.invoke(list);
        } else if (type == 1) {
            Function1 callback = this.callback;
            ArrayList arrayList = (ArrayList) obj;
            Intrinsics.checkNotNullParameter(callback, "$tmp0");
            callback.invoke(arrayList);
        } else {
            // Unlike the other two branches, this one does not null-check the callback before
            // invoking it.
            Function1 callback = this.callback;
            BuzzWordResult buzzWordResult = (BuzzWordResult) obj;
            ThemeEventBus themeEventBus = ThemeEventBus.INSTANCE;
            callback.invoke(buzzWordResult);
        }
    }
}
