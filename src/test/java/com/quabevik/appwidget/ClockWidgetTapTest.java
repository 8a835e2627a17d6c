package com.quabevik.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.Panel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import servers.Servers;

/**
 * Job 32: a tap on a clock widget placed on the home screen with no config bound to it opens the widget editor for
 * that widget; a clock made there and saved, then applied, is what the placed widget shows, and a tap on it then
 * refreshes it in place; a clock of the widget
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
    @Config(application = BuzzHomeApplication.class)
    public void unconfiguredClockOpensTheEditorWhoseSavedClockItShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a clock widget placed on the home screen, not set up yet
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < 40 && !home.isDesktopLoaded(); i++) idle();
        AppWidgetItem clock = new AppWidgetItem(7, new ComponentName(app, ClockAppWidgetProvider.class));
        clock.getCellRect().set(0, 0, 2, 2);
        ((Panel) home.workspace.getDesktop().getChildAt(home.workspaceView.getDesktopView().getCurrentPage())).addChild(clock);
        LauncherApplication.getInstance().getItemDao().save(clock);
        home.bindWorkspace(home.workspace);
        idle();
        shadowOf(app).clearNextStartedActivities();
        launcher.AddWidgetTest.tap(home.workspaceView.getDesktopView().findViewWithTag(clock));
        idle();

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

        // set up now, a tap draws the clock again in its place on the home screen (no editor opens)
        android.widget.ImageView shown = placed.imageView;
        launcher.AddWidgetTest.tap(home.workspaceView.getDesktopView().findViewWithTag(clock));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertSame(placed.container, home.workspaceView.getDesktopView().findViewWithTag(clock));
        assertNotSame("redrawn", shown, placed.imageView);
        assertSame(placed.bitmap, ((android.graphics.drawable.BitmapDrawable) placed.imageView.getDrawable()).getBitmap());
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
