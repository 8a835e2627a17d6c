package com.quabevik.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.buzzhome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import servers.Servers;

/**
 * Job 32: a tap on a clock widget with no config bound to it opens the widget editor for that widget;
 * a clock made there and saved, then applied, is what the placed widget shows; a clock of the widget
 * service (its stand-in) listed in the editor's clock tab, applied, is downloaded and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTapTest {

    /** A fresh process before and after: the widget singletons hold a test's application and its drawn widgets. */
    @Before
    @After
    public void freshProcess() {
        AppWidgetHelper.instance = null;
        AppWidgetViewManager.instance = null;
    }

    @Test
    public void unconfiguredClockOpensTheEditorWhoseSavedClockItShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ClockAppWidgetProvider().onReceive(app,
                new Intent(ClockAppWidgetProvider.ACTION_ON_CLICK).setData(Uri.parse("7")));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppWidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // the editor: its own-widgets tab, "create new"
        AppWidgetConfigureActivity editor = Robolectric.buildActivity(AppWidgetConfigureActivity.class, started).setup().get();
        idle();
        ((com.quabevik.common.ui.view.ViewPagerIndicator) editor.findViewById(R.id.pager_indicator)).getTabView(3).performClick();
        idle();
        editor.findViewById(R.id.button_create_new).performClick();
        idle();
        EditFragment edit = (EditFragment) editor.getSupportFragmentManager().findFragmentByTag(EditFragment.class.getName());
        // name the new clock, leave the editor and save it
        edit.getView().findViewById(R.id.titleText).performClick();
        app.dialog.AlertController2 rename = (app.dialog.AlertController2) ShadowDialog.getLatestDialog();
        ((com.quabevik.common.ui.view.ClearableEditText) rename.findViewById(R.id.textEdit)).getEditTextView().setText("Morning clock");
        rename.positiveButton.performClick();
        idle();
        editor.onBackPressed();
        ((app.dialog.AlertController2) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        idle();

        // back in the list: apply the saved clock to the tapped widget
        View row = (View) find(editor.getWindow().getDecorView(), "Morning clock").getParent();
        row.findViewById(R.id.apply_button).performClick();
        ((app.dialog.AlertController2) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        idle();
        BuzzHomeAppWidgetManager.WidgetHolder placed = AppWidgetViewManager.getInstance(app).widgetViews.get(7);
        assertEquals("Morning clock", placed.widgetData.getName());
        assertSame("the placed widget shows the saved clock's drawing", placed.bitmap,
                ((android.graphics.drawable.BitmapDrawable) placed.imageView.getDrawable()).getBitmap());
    }

    @Test
    public void theEditorsClockTabLoadsAClockOfTheWidgetService() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetHelper.instance = null;
        AppWidgetViewManager.instance = null;
        new ClockAppWidgetProvider().onReceive(app,
                new Intent(ClockAppWidgetProvider.ACTION_ON_CLICK).setData(Uri.parse("8")));
        AppWidgetConfigureActivity editor = Robolectric.buildActivity(AppWidgetConfigureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // the clock tab (the first) lists the service's clocks
        View[] name = new View[1];
        for (int i = 0; i < 40 && (name[0] = find(editor.getWindow().getDecorView(), "Blue clock")) == null; i++) idle();
        ((View) name[0].getParent()).findViewById(R.id.apply_button).performClick();
        ((app.dialog.AlertController2) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        for (int i = 0; i < 40 && !editor.isFinishing(); i++) idle();
        assertEquals("widget-service:/1", AppWidgetHelper.getInstance(app).getDatabase().findByAppWidgetId(8).uri);
        assertEquals("Blue clock", AppWidgetViewManager.getInstance(app).widgetViews.get(8).widgetData.getName());
    }

    private static View find(View view, String text) {
        return launcher.AddWidgetTest.findText(view, text);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); }
    }
}
