package com.quabevik.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;

import jp.co.weltalin.android.saloon.ui.SearchActivity;
import jp.co.weltalin.android.saloon.util.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 17: a tap on the built-in search-bar widget (its ON_CLICK_SEARCH_BAR broadcast) opens the search from home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class SearchBarClickHelperTest {

    @Test
    public void searchBarClickOpensSearch() {
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();

        home.getApplicationContext().sendBroadcast(new Intent("com.quabevik.appwidget.ON_CLICK_SEARCH_BAR"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra(IntentFactory.EXTRA_FROM, -1));
    }
}
