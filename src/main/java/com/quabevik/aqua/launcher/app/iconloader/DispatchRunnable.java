package com.quabevik.aqua.launcher.app.iconloader;


import app.customtabs.service.IconStyleSyncTask;
import logging.ErrorLogger;


import org.springframework.web.client.ResourceAccessException;

/**
 * Runs the icon style task: sync or load, chosen by flag. (The shrinker had also merged Firebase
 * Installations' own registration lambda into this class; the library runs that itself.)
 */
public final class DispatchRunnable implements Runnable {

    // Selects which task this runnable performs.
    public final int kind;

    public final Object target;
    public final boolean flag;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The flag picks sync over load. Only ResourceAccessException is logged; other
                // exceptions propagate.
                boolean sync = this.flag;
                IconStyleSyncTask iconStyleSyncTask = (IconStyleSyncTask)this.target;
                try {
                    if (sync) {
                        iconStyleSyncTask.syncIconStyles();
                    } else {
                        iconStyleSyncTask.loadIconStyles();
                    }
                } catch (ResourceAccessException e) {
                    ErrorLogger.log(e);
                }
                return;
        }
    }

    public DispatchRunnable(boolean sync, IconStyleSyncTask iconStyleSyncTask) {
        kind = 0;
        this.flag = sync;
        this.target = iconStyleSyncTask;
    }
}
