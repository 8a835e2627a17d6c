package com.quabevik.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static launcher.AddWidgetTest.findText;
import static launcher.AddWidgetTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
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
import com.quabevik.appwidget.object.WidgetData;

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
 * A tap on a clock widget placed on the home screen with no config bound to it opens the widget editor for
 * that widget; a clock made there (a text added from its drawer and anchored, all by taps at their places) and saved,
 * then applied, is what the placed widget shows, and a tap on it then
 * refreshes it in place; the font panel follows the selected text, one with no font too; a clock of the widget
 * service (its stand-in) listed in the editor's clock tab, applied, is downloaded and shown; the service's widgets are
 * listed with their previews; the widget update broadcast redraws a placed battery with the level Android reported; the
 * time tick redraws a placed clock with the new time; a designer who signs in on the running home uploads a clock to the
 * widget service and finds it listed, and widens a service clock's background that has no height in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTapTest {

    @Test
    @Config(application = BuzzHomeApplication.class)
    public void unconfiguredClockOpensTheEditorWhoseSavedClockItShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a clock widget placed on the home screen, not set up yet, opens the editor
        placeClock(7);
        AppWidgetConfigureActivity editor = tapClock();
        // the editor: its own-widgets tab, "create new"
        EditFragment edit = createNew(editor);
        View editView = edit.getView();
        // add a text from the drawer of objects, then anchor it at the bottom right (move panel, anchor tab)
        addText(editView);
        tap(editView.findViewById(R.id.btnMove));
        tap(findText(editView.findViewById(R.id.editDetailMove), app.getString(R.string.edit_anchor_title)));
        tap(editView.findViewById(R.id.moveAnchor).findViewById(R.id.btnRB));
        // name the new clock, leave the editor and save it
        tap(editView.findViewById(R.id.titleText));
        app.dialog.AlertController2 rename = (app.dialog.AlertController2) ShadowDialog.getLatestDialog();
        ((com.quabevik.common.ui.view.ClearableEditText) rename.findViewById(R.id.textEdit)).getEditTextView().setText("Morning clock");
        tap(rename.positiveButton);
        idle();
        launcher.AddWidgetTest.back(editor.getWindow().getDecorView());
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

    /** The editor a placed clock opens lists the widget service's widgets, each with the preview the service keeps for it. */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void theEditorOfAPlacedClockShowsTheServiceWidgetsPreviews() throws Exception {
        Servers.start();
        placeClock(11);
        View decor = tapClock().getWindow().getDecorView();
        String[] names = {"Blue clock", "Orange battery", "Search bar"};
        for (int id = 1; id <= names.length; id++) {
            View[] name = new View[1];
            for (int i = 0; i < 40 && (name[0] = findText(decor, names[id - 1])) == null; i++) idle();
            android.widget.ImageView preview = ((View) name[0].getParent()).findViewById(R.id.preview);
            for (int i = 0; i < 40 && preview.getDrawable() == null; i++) idle();
            assertTrue(names[id - 1], ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap()
                    .sameAs(android.graphics.BitmapFactory.decodeFile("target/servers/data/widget/widgets/" + id + "/preview.png")));
        }
    }

    /**
     * The widget service has a second clock (with the battery's preview): in the editor's clock tab, whose two rows'
     * preview loads are both asked for before either decode starts, each row shows its own clock's preview.
     */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void twoServiceClocksEachShowTheirOwnPreview() throws Exception {
        Servers.start();
        java.nio.file.Path widgets = java.nio.file.Path.of("target/servers/data/widget/widgets");
        java.nio.file.Path red = widgets.resolve("" + (1 + java.util.Arrays.stream(widgets.toFile().list()).mapToInt(Integer::parseInt).max().getAsInt()));
        java.nio.file.Files.createDirectories(red);
        java.nio.file.Files.copy(widgets.resolve("2/preview.png"), red.resolve("preview.png"));
        java.nio.file.Files.writeString(red.resolve("widget.json"), "{\"id\":" + red.getFileName() + ",\"name\":\"Red clock\",\"type\":\"CLOCK\","
                + "\"status\":\"PUBLIC\",\"restrict\":false,\"date_created\":1700000000009,\"download_count\":0}");
        java.util.concurrent.CountDownLatch listed = new java.util.concurrent.CountDownLatch(1);
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> io.reactivex.schedulers.Schedulers.from(task -> {
            Thread decode = new Thread(() -> { try { listed.await(); task.run(); } catch (InterruptedException e) { } });
            decode.setDaemon(true);
            decode.start();
        }));
        try {
            placeClock(16);
            View decor = tapClock().getWindow().getDecorView();
            View[] rows = new View[2];
            for (int i = 0; i < 40 && (findText(decor, "Blue clock") == null || findText(decor, "Red clock") == null); i++) idle();
            rows[0] = (View) findText(decor, "Blue clock").getParent();
            rows[1] = (View) findText(decor, "Red clock").getParent();
            listed.countDown();
            String[] previews = {"1", red.getFileName().toString()};
            for (int row = 0; row < 2; row++) {
                android.widget.ImageView preview = rows[row].findViewById(R.id.preview);
                for (int i = 0; i < 40 && preview.getDrawable() == null; i++) idle();
                assertTrue(previews[row], ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap()
                        .sameAs(android.graphics.BitmapFactory.decodeFile(widgets.resolve(previews[row] + "/preview.png").toString())));
            }
        } finally {
            listed.countDown();
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
            for (java.io.File f : red.toFile().listFiles()) f.delete();
            red.toFile().delete();
        }
    }

    /**
     * A battery of the widget service applied from the editor of a clock placed on the running home; Android reports a
     * new battery level while the screen is off, and with the screen on again the widget update broadcast
     * (com.quabevik.appwidget.UPDATE) redraws the placed battery with it.
     */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void updateBroadcastRedrawsAPlacedBatteryWithTheReportedLevel() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        placeClock(12);
        AppWidgetConfigureActivity editor = tapClock();
        tap(((com.quabevik.common.ui.view.ViewPagerIndicator) editor.findViewById(R.id.pager_indicator)).getTabView(1));
        launcher.AddWidgetTest.frames(editor.findViewById(R.id.viewpager), 1000);
        View[] name = new View[1];
        for (int i = 0; i < 40 && (name[0] = findText(editor.getWindow().getDecorView(), "Orange battery")) == null; i++) idle();
        tap(((View) name[0].getParent()).findViewById(R.id.apply_button));
        tap(((app.dialog.AlertController2) ShadowDialog.getLatestDialog()).positiveButton);
        for (int i = 0; i < 40 && !editor.isFinishing(); i++) idle();
        BuzzHomeAppWidgetManager.WidgetHolder placed = AppWidgetViewManager.getInstance(app).widgetViews.get(12);
        TextData level = (TextData) placed.widgetData.getDataAt(1);

        shadowOf(app.getSystemService(android.os.PowerManager.class)).turnScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        for (int i = 0; i < 40 && AppWidgetHelper.getInstance(app).getBatteryLevel() != 45; i++) idle();
        shadowOf(app.getSystemService(android.os.PowerManager.class)).turnScreenOn(true);
        app.sendBroadcast(new Intent(AppWidgetUpdateReceiver.ACTION_UPDATE).setComponent(new ComponentName(app, AppWidgetUpdateReceiver.class)));
        idle();
        assertEquals("widget-service:/2", AppWidgetHelper.getInstance(app).getDatabase().findByAppWidgetId(12).uri);
        assertEquals(45, AppWidgetHelper.getInstance(app).getBatteryLevel());
        assertEquals("45%", level.getText());
        assertSame(placed.container, home.workspaceView.getDesktopView().findViewWithTag(clock));
        assertSame(placed.bitmap, ((android.graphics.drawable.BitmapDrawable) placed.imageView.getDrawable()).getBitmap());
    }

    /**
     * A clock of the widget service bound as the launcher binds a theme's clock (its config sent to the provider) and
     * placed on the running home shows the time; when the time zone changes, Android's broadcast redraws it with the new time.
     */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void aPlacedClocksShownTimeFollowsTheClock() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        java.io.File config = new java.io.File(app.getCacheDir(), "clock-config");
        java.nio.file.Files.write(config.toPath(), "widget-service:/1".getBytes());
        app.sendOrderedBroadcast(new Intent(com.quabevik.aqua.buzzappwidget.BuzzAppWidgetProvider.ACTION_SET_CONFIG_DATA, Uri.fromFile(config))
                .setComponent(new ComponentName(app, ClockAppWidgetProvider.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 13), null);
        java.util.Map<Integer, BuzzHomeAppWidgetManager.WidgetHolder> views = AppWidgetViewManager.getInstance(app).widgetViews;
        for (int i = 0; i < 40 && (views.get(13) == null || views.get(13).widgetData == null); i++) idle();
        placeClock(13);
        BuzzHomeAppWidgetManager.WidgetHolder placed = views.get(13);
        com.quabevik.appwidget.object.DigitalClockSetData time = (com.quabevik.appwidget.object.DigitalClockSetData) placed.widgetData.getDataAt(1);

        java.util.TimeZone zone = java.util.TimeZone.getDefault(); // a zone 90 minutes on, as a user's travel sets it
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 5_400_000, "on"));
        try {
            String before = time.makeTimeText(java.util.Calendar.getInstance());
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "on"));
            idle();
            String after = time.makeTimeText(java.util.Calendar.getInstance()); // the minute may turn in between
            assertTrue(time.getText(), time.getText().equals(before) || time.getText().equals(after));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        assertSame(placed.container, home.workspaceView.getDesktopView().findViewWithTag(clock));
        assertSame(placed.bitmap, ((android.graphics.drawable.BitmapDrawable) placed.imageView.getDrawable()).getBitmap());
    }

    /**
     * Two texts added to a new clock, a font picked for one in the deco tab's font panel: selecting the other, a text
     * with no font, shows the panel on the default font, and the first text keeps its font.
     */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void selectingATextWithNoFontAfterPickingAFontForAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        placeClock(10);
        EditFragment edit = createNew(tapClock());
        View editView = edit.getView();
        addText(editView);
        addText(editView);
        WidgetData data = edit.getEditorView().widgetData;
        TextData picked = (TextData) data.getFocusData();
        tap(editView.findViewById(R.id.btnDeco));
        tap(findText(editView.findViewById(R.id.decoTab), app.getString(R.string.deco_font)));
        tap(editView.findViewById(R.id.fontSpinner));
        tap(findText(shadowOf(app).getLatestPopupWindow().getContentView(), "serif-" + app.getString(R.string.font_sample)));
        assertEquals("serif", picked.getFont().name);

        // "Select an object": the other text
        tap(editView.findViewById(R.id.btnSelectItem));
        ListView objects = ((app.dialog.ListDialog) ShadowDialog.getLatestDialog()).listView;
        int other = 0;
        while (!(data.getDataAt(other) instanceof TextData) || data.getDataAt(other) == picked) other++;
        tap(objects.getChildAt(other - objects.getFirstVisiblePosition()));
        assertSame(data.getDataAt(other), data.getFocusData());
        // the font panel shows the default font, which the other text now has; the first keeps its own
        assertNotNull(findText(((android.widget.Spinner) editView.findViewById(R.id.fontSpinner)).getSelectedView(), "default-" + app.getString(R.string.font_sample)));
        assertEquals("default", ((TextData) data.getDataAt(other)).getFontName());
        assertEquals("serif", picked.getFont().name);
    }

    /**
     * A designer (the widget service gives the account that role) with a clock placed on the running home signs in;
     * the editor the clock opens then offers "Save and upload" in its menu, and the uploaded clock is listed among the
     * designer's uploads.
     */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void aDesignersClockIsUploadedAndListed() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        placeClock(9);
        signInAsDesigner(app);

        AppWidgetConfigureActivity editor = tapClock();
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

    /** A text added to a new clock: a tap on the plus of its shadow's dx in the deco tab moves the text's shadow one step right. */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void aShadowStepMovesTheTextsShadow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        placeClock(14);
        EditFragment edit = createNew(tapClock());
        View editView = edit.getView();
        addText(editView);
        TextData text = (TextData) edit.getEditorView().widgetData.getFocusData();
        tap(editView.findViewById(R.id.btnDeco));
        tap(findText(editView.findViewById(R.id.decoTab), app.getString(R.string.deco_shadow)));
        View shadow = editView.findViewById(R.id.decoShadow);
        tap(shadow.findViewById(R.id.btnDxPlus));
        assertEquals("1", ((android.widget.TextView) shadow.findViewById(R.id.textDxValue)).getText().toString());
        assertEquals(1f, text.getShadowDx(), 0f);
    }

    /** A new clock's background (transparent, as made) selected, its deco tab shows the colour code of all six digits. */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void theBackgroundsColourCodeShowsSixDigits() throws Exception {
        placeClock(15);
        EditFragment edit = createNew(tapClock());
        View editView = edit.getView();
        WidgetData data = edit.getEditorView().widgetData;
        selectBackground(editView, data);
        tap(editView.findViewById(R.id.btnDeco));
        assertEquals(0, ((com.quabevik.appwidget.object.BackgroundData) data.getFocusData()).getColor());
        assertEquals("#000000", ((android.widget.TextView) editView.findViewById(R.id.decoColor).findViewById(R.id.colorCodeText)).getText().toString());
    }

    /**
     * A clock of the widget service whose background has no height, opened by a designer in the editor from the clock
     * tab: with the ratio kept (as the size panel starts), a tap on the plus of the background's width widens it one
     * step and gives it the least height.
     */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void aWidthStepOnABackgroundWithNoHeight() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        java.nio.file.Path widgets = java.nio.file.Path.of("target/servers/data/widget/widgets");
        java.nio.file.Path flat = widgets.resolve("" + (1 + java.util.Arrays.stream(widgets.toFile().list()).mapToInt(Integer::parseInt).max().getAsInt()));
        java.nio.file.Files.createDirectories(flat);
        java.nio.file.Files.copy(widgets.resolve("1/preview.png"), flat.resolve("preview.png"));
        java.nio.file.Files.writeString(flat.resolve("widget.json"), "{\"id\":" + flat.getFileName() + ",\"name\":\"Flat clock\",\"type\":\"CLOCK\","
                + "\"status\":\"PUBLIC\",\"restrict\":false,\"date_created\":1700000000010,\"download_count\":0}");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(java.nio.file.Files.newOutputStream(flat.resolve("config.zip")))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("config.xml"));
            zip.write(("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><WidgetData name=\"Flat clock\"><BackgroundData color=\"-14787882\" scale=\"3\">"
                    + "<ImageData width=\"320.0\" height=\"0.0\" reverseLR=\"1\" reverseUD=\"1\"><AbsShadowData shadowRadius=\"0.0\" shadowDx=\"0.0\" shadowDy=\"0.0\" shadowColor=\"-16777216\">"
                    + "<AbsObjectData left=\"0.0\" top=\"0.0\" rotate=\"0.0\" alpha=\"255\" anchorType=\"0\" /></AbsShadowData></ImageData></BackgroundData></WidgetData>").getBytes("UTF-8"));
        }
        try {
            placeClock(17);
            signInAsDesigner(app);

            // the editor's clock tab: the row's edit button opens the flat clock in the editor
            AppWidgetConfigureActivity editor = tapClock();
            View[] name = new View[1];
            for (int i = 0; i < 40 && (name[0] = findText(editor.getWindow().getDecorView(), "Flat clock")) == null; i++) idle();
            tap(((View) name[0].getParent()).findViewById(R.id.edit_button));
            EditFragment edit = null;
            for (int i = 0; i < 40 && ((edit = (EditFragment) editor.getSupportFragmentManager().findFragmentByTag(EditFragment.class.getName())) == null
                    || edit.getEditorView().widgetData == null || edit.getEditorView().widgetData.getHeight() != 0f); i++) idle();
            View editView = edit.getView();
            WidgetData data = edit.getEditorView().widgetData;
            selectBackground(editView, data);
            tap(editView.findViewById(R.id.btnSize));
            View size = editView.findViewById(R.id.sizeSubSize);
            tap(size.findViewById(R.id.widthSelector).findViewById(R.id.btnPlus));
            com.quabevik.appwidget.object.BackgroundData flatBackground = (com.quabevik.appwidget.object.BackgroundData) data.getFocusData();
            assertEquals(321f, flatBackground.getWidth(), 0f);
            assertEquals(flatBackground.getMinHeight(), flatBackground.getHeight(), 0f);
            assertEquals("321", ((android.widget.TextView) size.findViewById(R.id.widthSelector).findViewById(R.id.textValue)).getText().toString());
            assertEquals(String.valueOf((int) flatBackground.getMinHeight()),
                    ((android.widget.TextView) size.findViewById(R.id.heightSelector).findViewById(R.id.textValue)).getText().toString());
        } finally {
            for (java.io.File f : flat.toFile().listFiles()) f.delete();
            flat.toFile().delete();
        }
    }

    /** "Select an object" in the editor, and the widget's background picked from its list. */
    private static void selectBackground(View editView, WidgetData data) {
        tap(editView.findViewById(R.id.btnSelectItem));
        ListView objects = ((app.dialog.ListDialog) ShadowDialog.getLatestDialog()).listView;
        int background = 0;
        while (!(data.getDataAt(background) instanceof com.quabevik.appwidget.object.BackgroundData)) background++;
        tap(objects.getChildAt(background - objects.getFirstVisiblePosition()));
    }

    /** The designer (the widget service gives the account that role) signs in on the sign-in page. */
    private static void signInAsDesigner(Application app) throws Exception {
        YJLoginManager.getInstance().init(app, "client-1", "yj-client-1:/callback");
        AccountStore.getInstance().saveLoginYid(app, "yid-1");
        AccountStore.getInstance().saveIdTokenString(app, "yid-1", "h.p.s");
        HomepackbuzzLoginActivity login = Robolectric.buildActivity(HomepackbuzzLoginActivity.class,
                new Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW").setData(Uri.parse("/login")).setClass(app, HomepackbuzzLoginActivity.class)).setup().get();
        WebView page = login.windowManager.getTopWindow().webView;
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "&login_hint=designer").openConnection();
        signIn.setInstanceFollowRedirects(false);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signIn.getHeaderField("Location"));
        for (int i = 0; i < 40 && !login.isFinishing(); i++) idle();
        for (int i = 0; i < 40 && !AppWidgetHelper.getInstance(app).isDesigner(); i++) idle();
    }

    private LauncherActivity home;
    private AppWidgetItem clock;

    /** The running home screen with a clock widget [appWidgetId] placed on its current page. */
    private void placeClock(int appWidgetId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < 40 && !home.isDesktopLoaded(); i++) idle();
        clock = new AppWidgetItem(appWidgetId, new ComponentName(app, ClockAppWidgetProvider.class));
        clock.getCellRect().set(0, 0, 2, 2);
        ((Panel) home.workspace.getDesktop().getChildAt(home.workspaceView.getDesktopView().getCurrentPage())).addChild(clock);
        LauncherApplication.getInstance().getItemDao().save(clock);
        home.bindWorkspace(home.workspace);
        idle();
    }

    /** Taps the placed clock, not set up yet: the widget editor for it opens. */
    private AppWidgetConfigureActivity tapClock() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        launcher.AddWidgetTest.tap(home.workspaceView.getDesktopView().findViewWithTag(clock));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppWidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(clock.getAppWidgetId(), started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return Robolectric.buildActivity(AppWidgetConfigureActivity.class, started).setup().get();
    }

    /** Adds a text from the editor's drawer of objects; the new text has the focus. */
    private static void addText(View editView) throws InterruptedException {
        tap(editView.findViewById(R.id.btnAdd));
        idle();
        tap(findText(editView.findViewById(R.id.drawer_listview), editView.getContext().getString(R.string.text)));
        idle();
        tap(editView.findViewById(R.id.adding_object_btn));
        idle();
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
