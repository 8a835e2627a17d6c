package jp.co.weltalin.android.saloon.processor;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * One kind of assist-search work (suggest, store, delete, clear, history sync) run by
 * AssistSearchService: process handles one request, cancel stops a request in flight.
 */
public abstract class Processor {

    protected final Context mContext;

    public Processor(Context context) {
        mContext = context;
    }

    public ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    public abstract void process(Bundle param);

    public abstract void cancel();
}
