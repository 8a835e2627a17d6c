package com.quabevik.aqua.launcher.app.floatinglauncher;

import static org.junit.Assert.assertEquals;
import static launcher.AddWidgetTest.findText;
import static launcher.AddWidgetTest.tap;
import static com.quabevik.aqua.launcher.app.view.uploadwallpaper.SimpleThemeCreatorTest.drag;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.apng.ApngDrawable;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.LocalQuickAccessStorage;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.FloatingListThemeItem;
import com.quabevik.aqua.launcher.app.settings.FloatingLauncherSettingsActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.FloatingLauncherApps;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import servers.Servers;

/**
 * With overlay permission granted, turning on "show always" in the floating launcher
 * settings starts FloatingService, which goes foreground and adds the floating view over other apps;
 * a tap on it opens the panel, whose decoration item opens the theme screen and whose add button
 * adds a picked app to the floating apps, which then starts from the panel. The theme screen shows the quick-access service's
 * decorations (its stand-in) with their images; one picked and confirmed is stored as the theme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class FloatingLauncherTest {

    @Test
    public void showAlwaysStartsOverlayService() throws Exception {
        Servers.start(); // the quick-access service's stand-in: the decorations and their images
        Application app = RuntimeEnvironment.getApplication();
        FloatingSettingsKeys.FLOATING_ENABLED.setValue(app, true);
        ShadowSettings.setCanDrawOverlays(true);

        android.content.ComponentName mail = new android.content.ComponentName("com.example.mail", "com.example.mail.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, launcher);
        FloatingLauncherSettingsActivity settings = Robolectric.buildActivity(FloatingLauncherSettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        tap(list.getChildAt(3).findViewById(R.id.blue_switch));

        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent start = started.get(started.size() - 1);
        assertEquals(FloatingService.class.getName(), start.getComponent().getClassName());
        ServiceController<FloatingService> running = Robolectric.buildService(FloatingService.class, start).create().startCommand(0, 1);
        FloatingService service = running.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(WindowManager.class));
        View anchor = ((AbsFloatingViewController) service.floatingController).anchorView;
        for (int i = 0; i < 100 && anchor.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(wm.getViews().contains(anchor));
        assertEquals(View.VISIBLE, anchor.getVisibility());

        // a tap on the anchor opens the panel
        tap(anchor);
        idle();
        FloatingFullView panel = ((AbsFloatingViewController) service.floatingController).floatingFullView;
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(FloatingFullView.STATE.EXPANDED, panel.getCurrentState());

        // its first coach mark closes by its OK; the ring, turned by a drag, brings its decoration item (behind the window's
        // edge) into the window, and a tap on it opens the theme screen, whose tabs show
        ViewGroup ring = panel.getRotatingView().getIconCircleContainer();
        ViewGroup titles = panel.getRotatingView().getTitleCircleConatiner();
        tap(panel.findViewById(R.id.confirm));
        drag(ring.getChildAt(4), 200);
        for (int i = 0; i < titles.getChildCount(); i++) {
            if (app.getString(R.string.floating_predefined_item_floating_decoration).contentEquals(((TextView) titles.getChildAt(i)).getText())) {
                tap(ring.getChildAt(i));
            }
        }
        Intent themes = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatingThemeActivity.class.getName(), themes.getComponent().getClassName());
        FloatingThemeActivity themeScreen = Robolectric.buildActivity(FloatingThemeActivity.class, themes).setup().get();
        idle();
        com.quabevik.common.ui.view.ViewPagerIndicator tabs = themeScreen.findViewById(R.id.main_indicator);
        assertEquals(2, tabs.getTitleCount());
        assertEquals(View.INVISIBLE, tabs.getTabView(1).findViewById(R.id.separator_line).getVisibility());

        // the anchor, tapped again, opens the panel; its add button opens the app picker; the picked app joins the floating apps, saved
        tap(anchor);
        idle();
        tap(ring.findViewWithTag("ADD"));
        FloatingAddShortcutResultActivity adder = Robolectric.buildActivity(FloatingAddShortcutResultActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        tap(findText(adder.getWindow().getDecorView(), "com.example.mail.Main"));
        idle();
        tap(adder.findViewById(R.id.confirm));
        idle();
        boolean added = false;
        FloatingLauncherApps apps = LauncherApplication.getInstance().getFloatingLauncherController().getFloatingApps();
        for (int i = 0; i < apps.getChildCount(); i++) {
            ShortcutItem item = (ShortcutItem) apps.getChildAt(i);
            added |= item.getId() > 0 && item.isApplication() && mail.equals(item.getApplicationData().getComponentName());
        }
        assertTrue("the picked app is a saved floating app", added);
        // back on the panel, the added app, tapped at its place on the ring, starts
        for (int i = 0; i < titles.getChildCount(); i++) {
            if ("com.example.mail.Main".contentEquals(((TextView) titles.getChildAt(i)).getText())) {
                tap(ring.getChildAt(i));
            }
        }
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(mail, launched == null ? null : launched.getComponent());

        // the theme screen lists the default and the service's decorations, with the service's images
        ViewGroup row = null;
        for (int i = 0; i < 10 && (row == null || !(((ImageView) row.getChildAt(2).findViewById(R.id.image)).getDrawable() instanceof ApngDrawable)); i++) {
            idle();
            row = (ViewGroup) ((ListView) themeScreen.findViewById(R.id.listview)).getChildAt(0);
        }
        View orange = row.getChildAt(2);
        assertEquals(-1, ((FloatingListThemeItem) row.getChildAt(0).getTag()).getId());
        assertEquals(11, ((FloatingListThemeItem) row.getChildAt(1).getTag()).getId());
        assertEquals(12, ((FloatingListThemeItem) orange.getTag()).getId());
        assertEquals("STANDARD_orange_standard.png", ((ApngDrawable) ((ImageView) orange.findViewById(R.id.image)).getDrawable()).getFile().getName());

        // picked and confirmed, it is stored as the theme and the restarted overlay shows it
        tap(orange);
        tap(themeScreen.findViewById(R.id.confirm));
        for (int i = 0; i < 10 && !themeScreen.isFinishing(); i++) idle();
        assertTrue(themeScreen.isFinishing());
        assertEquals(12L, (long) FloatingSettingsKeys.THEME_ID.getValue(app));
        assertEquals("Orange dot", LocalQuickAccessStorage.readCurrentDecoData(app, 12).getName());
        running.destroy(); // stopped by the theme screen, started again with its result
        started = shadowOf(app).getAllStartedServices();
        service = Robolectric.buildService(FloatingService.class, started.get(started.size() - 1)).create().startCommand(0, 2).get();
        anchor = ((AbsFloatingViewController) service.floatingController).anchorView;
        for (int i = 0; i < 100 && anchor.getVisibility() != View.VISIBLE; i++) idle();
        ImageView icon = ((AbsFloatingViewController) service.floatingController).imageView;
        assertEquals("STANDARD_orange_standard.png", ((ApngDrawable) icon.getDrawable()).getFile().getName());
    }

    /** The stored decoration is an older version of the service's: the started overlay stores the service's version. */
    @Test
    public void anUpdatedDecorationReplacesTheStoredOne() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        QuickAccessDecoData stored = new ObjectMapper().readValue(new java.io.File("stubs/servers/data/quickaccess/decorations/12.json"), QuickAccessDecoData.class);
        stored.setVersion(0);
        stored.setName("Orange dot, first version");
        LocalQuickAccessStorage.writeToUnAddedData(app, stored);
        FloatingSettingsKeys.THEME_ID.setValue(app, 12L);
        FloatingSettingsKeys.THEME_VERSION.setValue(app, 0L);
        ImageView icon = startOverlay(app).imageView;
        for (int i = 0; i < 10 && !(icon.getDrawable() instanceof ApngDrawable); i++) idle();
        assertEquals("Orange dot", LocalQuickAccessStorage.readCurrentDecoData(app, 12).getName());
    }

    /** The anchor's stored place is below the screen (kept from a taller display): the anchor stays on its side. */
    @Test
    public void anAnchorBelowTheScreenKeepsItsSide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        FloatingPrefs.FLOATING_ANCHOR_VIEW_Y.setValue(app, app.getResources().getDisplayMetrics().heightPixels + 100);
        View anchor = startOverlay(app).anchorView;
        assertTrue(((WindowManager.LayoutParams) anchor.getLayoutParams()).x > width / 2);
    }

    /** Android starts the overlay service, with the floating launcher on and the overlay permission granted. */
    private static AbsFloatingViewController startOverlay(Application app) {
        FloatingSettingsKeys.FLOATING_ENABLED.setValue(app, true);
        ShadowSettings.setCanDrawOverlays(true);
        return (AbsFloatingViewController) Robolectric.buildService(FloatingService.class).create().startCommand(0, 1).get().floatingController;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
