package com.quabevik.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 32: a tap on a clock widget with no config bound to it opens the widget editor for that widget. */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTapTest {

    @Test
    public void tappingAnUnconfiguredClockOpensItsEditor() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: the widget singletons of earlier tests hold those tests' application.
        AppWidgetHelper.instance = null;
        AppWidgetViewManager.instance = null;
        new ClockAppWidgetProvider().onReceive(app,
                new Intent(ClockAppWidgetProvider.ACTION_ON_CLICK).setData(Uri.parse("7")));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppWidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }
}
