/*
 * Sends package broadcasts through the application context and records each listener callback as
 * "kind package" text in order of arrival. The receiver comes from the static `register` call and
 * keeps that context registration until the test unregisters it. The recorded list then pins the
 * order of events and the package names they carry.
 */
package com.quabevik.aqua.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Package broadcasts reach the listeners of the runtime-registered receiver as add, update, remove. */
@RunWith(RobolectricTestRunner.class)
public class AppStatusChangeTest {

    /**
     * The package name travels as a "package:" URI, and `EXTRA_REPLACING` is set on every intent,
     * true or false.
     */
    private static Intent packageIntent(String action, String pkg, boolean replacing) {
        return new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
    }

    @Test
    public void packageBroadcastsBecomeAddUpdateAndRemove() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        AppStatusChangeReceiver receiver = AppStatusChangeReceiver.register(context);
        receiver.addAppStatusListener(new AppStatusChangeReceiver.PackageListener() {
            @Override public void onPackageUpdated(String pkgName) { events.add("update " + pkgName); }
            @Override public void onPackageRemoved(String pkgName) { events.add("remove " + pkgName); }
            @Override public void onPackageAdded(String pkgName) { events.add("add " + pkgName); }
        });

        // A plain add that is not replacing must come out as an add event.
        context.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "a.new.app", false));
        // An update comes as REMOVED then ADDED, both replacing: only the ADDED is reported.
        context.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "an.updated.app", true));
        context.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "an.updated.app", true));
        // A removal without the replacing flag must be reported as a remove rather than dropped.
        context.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "a.gone.app", false));
        // Robolectric delivers these broadcasts only when the main looper runs, so `events` stays
        // empty until this drain.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("add a.new.app", "update an.updated.app", "remove a.gone.app"), events);
        // Undoes the registration that `register` made on the application context.
        context.unregisterReceiver(receiver);
    }
}
