package com.quabevik.appwidget;

import kotlin.jvm.functions.Function1;
import app.function.ValueConsumer;
import logging.ErrorLogger;

/**
 * Kind 0 passes the value to the callback. Any other kind treats it as an error,
 * logs it and reports false to the callback if one is set.
 */
public final class ResultConsumer implements ValueConsumer, io.reactivex.functions.Consumer {
    public final int kind;
    public final Function1 callback;

    public ResultConsumer(Function1 unaryCallback, int kind) {
        this.kind = kind;
        this.callback = unaryCallback;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            default:
                Function1 callback2 = this.callback;
                ErrorLogger.log((Throwable) obj);
                if (callback2 != null) {
                    callback2.invoke(Boolean.FALSE);
                    return;
                }
                return;
        }
    }
}
