package com.quabevik.aqua.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.service.UserInfo;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 59: a connectivity change refreshes the user info only while a network is available. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class NetworkStatusTest {

    @Test
    public void userInfoIsRefreshedOnlyWhenOnline() {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicInteger started = new AtomicInteger();
        LauncherApplication.getInstance().getUserInfo().addOnUserInfoUpdatedListener(new UserInfo.OnUserInfoUpdateListener() {
            @Override public void onUserInfoUpdateTaskStarted() { started.incrementAndGet(); }
            @Override public void onUserInfoUpdated(UserInfo updatedUserInfo) { }
            @Override public void onUserInfoUpdateTaskCompleted() { }
        });
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, started.get());

        shadowOf(cm).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, started.get());
    }
}
