package com.quabevik.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static launcher.AddWidgetTest.findText;
import static launcher.AddWidgetTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzLoginActivity;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.appwidget.object.TextData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import account.store.AccountStore;
import jp.co.weltalin.cybevio.YJLoginManager;

import servers.Servers;

/**
 * Job 32: a tap on a clock widget placed on the home screen with no config bound to it opens the widget editor for
 * that widget; a clock made there (a text added from its drawer and anchored, all by taps at their places) and saved,
 * then applied, is what the placed widget shows, and a tap on it then
 * refreshes it in place; a clock of the widget
 * service (its stand-in) listed in the editor's clock tab, applied, is downloaded and shown; a designer's
 * clock is uploaded to the widget service and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTapTest {

    /** A fresh process before and after: the widget singletons hold a test's application and its drawn widgets. */
    @Before
    @After
    public void freshProcess() {
        AppWidgetHelper.instance = null;
        AppWidgetViewManager.instance = null;
        WidgetGlobal.instance = null;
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
        EditFragment edit = createNew(editor);
        View editView = edit.getView();
        // add a text from the drawer of objects, then anchor it at the bottom right (move panel, anchor tab)
        tap(editView.findViewById(R.id.btnAdd));
        idle();
        tap(findText(editView.findViewById(R.id.drawer_listview), app.getString(R.string.text)));
        idle();
        tap(editView.findViewById(R.id.adding_object_btn));
        idle();
        tap(editView.findViewById(R.id.btnMove));
        tap(findText(editView.findViewById(R.id.editDetailMove), app.getString(R.string.edit_anchor_title)));
        tap(editView.findViewById(R.id.moveAnchor).findViewById(R.id.btnRB));
        // name the new clock, leave the editor and save it
        tap(editView.findViewById(R.id.titleText));
        app.dialog.AlertController2 rename = (app.dialog.AlertController2) ShadowDialog.getLatestDialog();
        ((com.quabevik.common.ui.view.ClearableEditText) rename.findViewById(R.id.textEdit)).getEditTextView().setText("Morning clock");
        tap(rename.positiveButton);
        idle();
        editor.onBackPressed();
        idle();
        tap(((app.dialog.AlertController2) ShadowDialog.getLatestDialog()).positiveButton);
        idle();

        // back in the list: apply the saved clock to the tapped widget
        View row = (View) findText(editor.getWindow().getDecorView(), "Morning clock").getParent();
        tap(row.findViewById(R.id.apply_button));
        tap(((app.dialog.AlertController2) ShadowDialog.getLatestDialog()).positiveButton);
        idle();
        BuzzHomeAppWidgetManager.WidgetHolder placed = AppWidgetViewManager.getInstance(app).widgetViews.get(7);
        assertEquals("Morning clock", placed.widgetData.getName());
        assertEquals("the added text, anchored bottom right", 8, ((TextData) placed.widgetData.getDataAt(1)).getAnchorType());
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
        for (int i = 0; i < 40 && (name[0] = findText(editor.getWindow().getDecorView(), "Blue clock")) == null; i++) idle();
        tap(((View) name[0].getParent()).findViewById(R.id.apply_button));
        tap(((app.dialog.AlertController2) ShadowDialog.getLatestDialog()).positiveButton);
        for (int i = 0; i < 40 && !editor.isFinishing(); i++) idle();
        assertEquals("widget-service:/1", AppWidgetHelper.getInstance(app).getDatabase().findByAppWidgetId(8).uri);
        assertEquals("Blue clock", AppWidgetViewManager.getInstance(app).widgetViews.get(8).widgetData.getName());
    }

    /**
     * A designer (the widget service gives the account that role) signs in; once the app refreshes the user's
     * details (on a network change), the editor's menu offers "Save and upload", and the uploaded clock is listed
     * among the designer's uploads.
     */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void aDesignersClockIsUploadedAndListed() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        AccountStore.instance = null;
        YJLoginManager.getInstance().init(app, "client-1", "yj-client-1:/callback");
        AccountStore.getInstance().saveLoginYid(app, "yid-1");
        AccountStore.getInstance().saveIdTokenString(app, "yid-1", "h.p.s");
        HomepackbuzzLoginActivity login = Robolectric.buildActivity(HomepackbuzzLoginActivity.class,
                new Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW").setData(Uri.parse("/login")).setClass(app, HomepackbuzzLoginActivity.class)).setup().get();
        WebView page = login.windowManager.getTopWindow().webView;
        // the sign-in page: the designer signs in with their account
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "&login_hint=designer").openConnection();
        signIn.setInstanceFollowRedirects(false);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signIn.getHeaderField("Location"));
        for (int i = 0; i < 40 && !login.isFinishing(); i++) idle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 40 && !AppWidgetHelper.getInstance(app).isDesigner(); i++) idle();

        new ClockAppWidgetProvider().onReceive(app, new Intent(ClockAppWidgetProvider.ACTION_ON_CLICK).setData(Uri.parse("9")));
        AppWidgetConfigureActivity editor = Robolectric.buildActivity(AppWidgetConfigureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        EditFragment edit = createNew(editor);
        String name = "Designer clock " + System.currentTimeMillis() % 100000;
        tap(edit.getView().findViewById(R.id.titleText));
        app.dialog.AlertController2 rename = (app.dialog.AlertController2) ShadowDialog.getLatestDialog();
        ((com.quabevik.common.ui.view.ClearableEditText) rename.findViewById(R.id.textEdit)).getEditTextView().setText(name);
        tap(rename.positiveButton);
        idle();
        // the editor's menu: "Save and upload"
        tap(edit.getView().findViewById(R.id.btnFolder));
        idle();
        ListView menu = (ListView) edit.getEditorView().actionPopup.getContentView();
        tap((View) findText(menu, app.getString(R.string.save_and_upload)).getParent());
        View[] listed = new View[1];
        for (int i = 0; i < 40 && (listed[0] = findText(editor.getWindow().getDecorView(), name)) == null; i++) idle();
        assertNotNull(listed[0]);
    }

    /** In the editor's own-widgets tab, taps "create new" and gives the edit fragment it opens. */
    private static EditFragment createNew(AppWidgetConfigureActivity editor) throws InterruptedException {
        idle();
        tap(((com.quabevik.common.ui.view.ViewPagerIndicator) editor.findViewById(R.id.pager_indicator)).getTabView(3));
        launcher.AddWidgetTest.frames(editor.findViewById(R.id.viewpager), 1000);
        tap(editor.findViewById(R.id.button_create_new));
        idle();
        return (EditFragment) editor.getSupportFragmentManager().findFragmentByTag(EditFragment.class.getName());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); }
    }
}
