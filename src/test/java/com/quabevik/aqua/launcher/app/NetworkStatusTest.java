/*
 * Verifies two things: which receivers the application registers for connectivity changes, and
 * that a change starts a user-info refresh only while an active network exists. A listener counts
 * the refresh starts. The test scans the receivers registered on the shadow application, then
 * toggles the shadow connectivity manager's active network between null and its original value.
 * After each toggle it sends a connectivity broadcast and drains the main looper. The count must
 * stay 0 while offline and reach exactly 1 once online.
 */
package com.quabevik.aqua.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.service.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The application's start registers the network receivers; a connectivity change refreshes the user info only while a network is available. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class NetworkStatusTest {

    @Test
    public void userInfoIsRefreshedOnlyWhenOnline() {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicInteger started = new AtomicInteger();
        // Only refresh starts are counted; the updated and completed callbacks are ignored.
        LauncherApplication.getInstance().getUserInfo().addOnUserInfoUpdatedListener(new UserInfo.OnUserInfoUpdateListener() {
            @Override public void onUserInfoUpdateTaskStarted() { started.incrementAndGet(); }
            @Override public void onUserInfoUpdated(UserInfo updatedUserInfo) { }
            @Override public void onUserInfoUpdateTaskCompleted() { }
        });
        // Registered at the application's start (no manifest receiver gets CONNECTIVITY_ACTION on Android 7 and later).
        List<Class<?>> registered = new ArrayList<>();
        // Only receivers whose filters include `CONNECTIVITY_ACTION` are collected, in the order
        // the shadow reports them.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) registered.add(w.broadcastReceiver.getClass());
        }
        // The assertion fixes both which classes are registered and their order.
        assertEquals(Arrays.asList(NetworkChangeReceiver.class, NetworkStatusChangeReceiver.class), registered);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the default active network so it can be put back after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();

        // A null active network is what makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // No refresh may start while offline.
        assertEquals(0, started.get());

        // Restores the saved network so the next broadcast sees a connection.
        shadowOf(cm).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The count must be exactly one, so a single online broadcast starts exactly one refresh.
        assertEquals(1, started.get());
    }
}
