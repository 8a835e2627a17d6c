package com.quabevik.aqua.launcher.app.iconloader;

import android.text.TextUtils;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;
import com.google.firebase.installations.local.PersistedInstallation;
import com.google.firebase.installations.local.PersistedInstallationEntry;

import app.customtabs.service.IconStyleSyncTask;
import logging.ErrorLogger;

import java.io.IOException;

import org.springframework.web.client.ResourceAccessException;

/**
 * A single runnable that runs one of two tasks, chosen by kind in the constructor: 0 runs the icon
 * style task, and any other value runs the installation branch.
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
            default:
                FirebaseInstallations installations = (FirebaseInstallations)this.target;
                boolean forceRefresh = this.flag;
                Object lock = FirebaseInstallations.m;
                PersistedInstallationEntry entry;
                // The read happens while holding both the static lock and the "generatefid.lock"
                // lock. The latter is released in finally even on a throw, and when it is null
                // only the static lock is held.
                synchronized (lock) {
                    kc.d_2 app = installations.a;
                    app.a();
                    j1.a_2 processLock = j1.a_2.f(app.a, "generatefid.lock");
                    try {
                        entry = installations.c.c();
                    } finally {
                        if (processLock != null) {
                            processLock.j();
                        }
                    }
                }
                PersistedInstallationEntry updatedEntry;
                try {
                    if (!entry.h() && ((com.google.firebase.installations.local.a_2)entry).c
                            != PersistedInstallation.RegistrationStatus.UNREGISTERED) {
                        // Without forceRefresh, the run may return here without writing anything
                        // or notifying listeners.
                        if (!forceRefresh && !installations.d.d(entry)) {
                            return;
                        }
                        updatedEntry = installations.c(entry);
                    } else {
                        updatedEntry = installations.j(entry);
                    }
                }
                catch (FirebaseInstallationsException firebaseInstallationsException) {
                    // Failures are passed on and end the run before anything is written back.
                    installations.k(firebaseInstallationsException);
                    return;
                }
                // The write repeats the read's locking. Neither lock is held during the step
                // between the read and the write.
                synchronized (lock) {
                    kc.d_2 app = installations.a;
                    app.a();
                    j1.a_2 processLock = j1.a_2.f(app.a, "generatefid.lock");
                    try {
                        installations.c.b(updatedEntry);
                    } finally {
                        if (processLock != null) {
                            processLock.j();
                        }
                    }
                }
                synchronized (installations) {
                    // Listeners are called only when the b value changed, and they receive the new
                    // value.
                    if (installations.k.size() != 0 && !TextUtils.equals(((com.google.firebase.installations.local.a_2)entry).b,
                            ((com.google.firebase.installations.local.a_2)updatedEntry).b)) {
                        for (kd.a_2 listener : installations.k) {
                            listener.a(((com.google.firebase.installations.local.a_2)updatedEntry).b);
                        }
                    }
                }
                if (updatedEntry.j()) {
                    String fid = ((com.google.firebase.installations.local.a_2)updatedEntry).b;
                    synchronized (installations) {
                        installations.j = fid;
                    }
                }
                // These checks run in order: h first, then i, and l only when neither holds.
                if (updatedEntry.h()) {
                    installations.k(new FirebaseInstallationsException(FirebaseInstallationsException.Status.BAD_CONFIG));
                } else if (updatedEntry.i()) {
                    installations.k(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
                } else {
                    installations.l(updatedEntry);
                }
                return;
        }
    }

    /**
     * Any non-zero kind selects the installation branch.
     */
    public DispatchRunnable(FirebaseInstallations installations, boolean forceRefresh) {
        kind = 1;
        this.target = installations;
        this.flag = forceRefresh;
    }

    public DispatchRunnable(boolean sync, IconStyleSyncTask iconStyleSyncTask) {
        kind = 0;
        this.flag = sync;
        this.target = iconStyleSyncTask;
    }
}
