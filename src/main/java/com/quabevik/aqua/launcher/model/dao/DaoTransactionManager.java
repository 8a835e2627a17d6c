/*
 * Holds a Context, exposed both as a public final field and through getContext, for subclasses
 * that define begin, commit and rollback.
 */
package com.quabevik.aqua.launcher.model.dao;

import android.content.Context;

public abstract class DaoTransactionManager {
    public final Context context;

    public DaoTransactionManager(Context context) {
        this.context = context;
    }
    
    public Context getContext() {
        return context;
    }
    
    public abstract void begin();
    public abstract void commit();
    public abstract void rollback();
}
