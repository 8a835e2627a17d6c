/*
 * A deferred task whose integer kind decides how its target and argument are cast and what it
 * does. Kind 0 writes a resolved title into the app dialog and makes it visible. Any other kind
 * looks up the app kind for one application's component and stores it on that ApplicationData.
 */
package com.quabevik.aqua.launcher.app;

import android.content.ComponentName;
import android.view.View;

import com.quabevik.aqua.launcher.model.ApplicationData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.function.ThrowingRunnable;
import app.launcher.kind.AppKindLoader;

public final class PackageKindRunnable implements ThrowingRunnable {
    public final int kind;

    public final Object target;
    public final Object arg;

    public PackageKindRunnable(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0 sets the dialog title and makes it visible.
            case 0:
                BriroZoAppDialog briroZoAppDialog = (BriroZoAppDialog)target;
                String txt = (String) arg;
                briroZoAppDialog.titleView.setText(txt);
                briroZoAppDialog.titleView.setVisibility(View.VISIBLE);
                return;
            default:
                PackageUpdateManager packageUpdateManager = (PackageUpdateManager)target;
                ApplicationData appData = (ApplicationData) arg;
                Objects.requireNonNull(packageUpdateManager);
                List<ComponentName> components = Collections.singletonList(appData.getComponentName());
                // The loader gets a one-element component list. Its result is cast to
                // LinkedHashMap, so the loader must return that type.
                LinkedHashMap<ComponentName, String> appKinds = (LinkedHashMap<ComponentName, String>) AppKindLoader.loadAppKinds(packageUpdateManager.context, components, false);
                for (Map.Entry<ComponentName, String> entry : appKinds.entrySet()) {
                    // A null kind is skipped, so a failed lookup leaves the app kind already on
                    // the data unchanged.
                    if (entry.getValue() == null) continue;
                    appData.setAppKind(entry.getValue());
                }
                return;
        }
    }
}
