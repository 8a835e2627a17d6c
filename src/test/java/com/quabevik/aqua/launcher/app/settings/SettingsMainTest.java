/*
 * Drives the launcher's settings screens under Robolectric and checks what a tap on a row does,
 * through the intents each screen starts and the values it stores. The two private helpers work as
 * a pair: row scans the main list's adapter for the item whose title matches a string resource,
 * and clickRow taps that position and reads back the class name of the next activity the shadow
 * recorded as started. The live wallpaper and gesture tests first change the shadow package
 * manager (default home, live wallpaper feature, a launchable app) so that it is in place before
 * any screen is built.
 */
package com.quabevik.aqua.launcher.app.settings;

import static com.quabevik.aqua.launcher.app.ApplyThemeTest.tapRow;
import static launcher.AddWidgetTest.findText;
import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.settings.row.TitleSummaryItem;
import app.wallpaper.LiveWallpaperController;
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperService;
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperSettingActivity;

/** A tap on a row of the main settings list (at its place, under the bar) opens that row's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class SettingsMainTest {

    @Test
    public void rowsOpenTheirScreens() {
        // setup() runs the activity through create, start and resume, so the list and its adapter
        // are filled before any row is looked up.
        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        // Each clickRow takes one started intent off the shadow's queue, so the three checks read
        // the three screens in the order their rows were tapped.
        assertEquals(GestureSettingsActivity.class.getName(), clickRow(activity, R.string.gestures_settings_title));
        assertEquals(NotificationSettingsActivity.class.getName(), clickRow(activity, R.string.notification_settings_title));
        assertEquals(AboutSettingsActivity.class.getName(), clickRow(activity, R.string.settings_title_buzzlauncher_info));
    }

    /**
     * On the first settings screen after start, the live wallpaper row opens its screen; its
     * switch asks the system to set the launcher's live wallpaper, and the set wallpaper reads as on.
     */
    @Test
    public void liveWallpaperRowTurnsTheLiveWallpaperOn() throws Exception {
        // Every context of the application shares this package manager, so the shadow changes
        // below hold for the rest of the test.
        android.content.Context any = org.robolectric.RuntimeEnvironment.getApplication();
        ResolveInfo home = new ResolveInfo();  // this launcher is the default home
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = any.getPackageName();
        home.activityInfo.name = "com.quabevik.aqua.launcher.buzzhome.LauncherActivity";
        // The resolve info is registered for the MAIN/HOME intent, so a query for the default home
        // returns this package's launcher activity.
        shadowOf(any.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // With FEATURE_LIVE_WALLPAPER declared on the shadow, a check for that feature answers
        // true.
        shadowOf(any.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LIVE_WALLPAPER, true);

        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        // Robolectric only records the started intent and does not launch it, so the test builds
        // the live wallpaper screen itself next.
        assertEquals(LiveWallpaperSettingActivity.class.getName(), clickRow(main, R.string.setting_live_wallpaper_menu_title));
        Intent open = new Intent(main, LiveWallpaperSettingActivity.class);
        // Exactly one match for the explicit intent shows the screen is declared in the merged
        // manifest.
        assertTrue("declared", main.getPackageManager().queryIntentActivities(open, 0).size() == 1);
        LiveWallpaperSettingActivity screen = Robolectric.buildActivity(LiveWallpaperSettingActivity.class, open).setup().get();
        // Runs main-thread work posted during setup, so the switch's state is final before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.settingSwitch.isEnabled());

        tap(screen.findViewById(R.id.view_live_wallpaper_switch_touch));
        // The tap must have started an activity for result; its intent is kept so the result can
        // be sent back to the same request below.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // The extra names the component the picker is asked to set, which must be this app's
        // LiveWallpaperService.
        ComponentName service = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(LiveWallpaperService.class.getName(), service.getClassName());
        // the system's picker sets it (it holds this permission) and answers OK
        shadowOf(screen.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // setWallpaperComponent is a hidden system API, so it is reached through reflection rather
        // than called directly.
        WallpaperManager.class.getMethod("setWallpaperComponent", ComponentName.class)
                .invoke(WallpaperManager.getInstance(screen), service);
        // The result must match the recorded picker intent; after it, both the switch and
        // LiveWallpaperController must report the live wallpaper as on.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, null);
        assertTrue(screen.settingSwitch.isChecked());
        assertTrue(new LiveWallpaperController().isEnabled(screen));
    }

    /**
     * From the running home, the gesture settings' home key row opens the app picker over the list; the app
     * tapped in its Apps tab is stored as the home key's action.
     */
    @Test
    public void gestureRowPicksAnAppInThePopup() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // A fake app labelled Mail is registered as an activity with a MAIN/LAUNCHER filter, so a
        // query for launchable apps lists it.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Main");
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        info.nonLocalizedLabel = "Mail";
        info.applicationInfo.nonLocalizedLabel = "Mail";
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Polls at most 600 times at 50 ms each, about 30 s, until the application holds its app
        // list; each pass sleeps real time for worker threads and moves the paused main looper on
        // by the same 50 ms.
        for (int i = 0; i < 600 && LauncherApplication.getInstance().getAllApps() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        GestureSettingsActivity screen = Robolectric.buildActivity(GestureSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the home key row's app picker, switches it to its Apps tab and taps Mail, in that
        // order, each tap needing the view the one before it showed.
        tap(findText(screen.getListView(), screen.getString(R.string.homekey_action_title)));
        tap(screen.findViewById(R.id.tap_apps));
        tap(findText(screen.gestureHelper.popupView, "Mail"));
        // The action is read under the key that gestureActionByEnabledKey maps to the home key's
        // enabled key; it is an intent URI, parsed to compare its component with Mail.
        String action = LauncherPrefsKeys.gestureActionByEnabledKey.get(LauncherPrefsKeys.gestureHomeKeyEnabled).getValue(screen);
        assertEquals(mail, Intent.parseUri(action, 0).getComponent());
    }

    /** Floating icon: a tap on the "off" row of its screen checks that row and stores the choice. */
    @Test
    public void floatingIconRowStoresTheChoice() {
        FloatingIconSettingsActivity screen = Robolectric.buildActivity(FloatingIconSettingsActivity.class).setup().get();
        tap(screen.findViewById(R.id.touch_floating_off));
        assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.radio_floating_off)).isChecked());
        // The choice is read back from storage, not from the radio button, so the check proves it
        // was saved.
        assertEquals(FloatingIconType.OFF, FloatingIconType.Companion.load(screen));
    }

    /** Switch rows: a tap on the lock row's title (beside its switch) flips the switch and stores the lock. */
    @Test
    public void switchRowTitleTogglesItsSetting() {
        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        // The current lock is read first, so the check works whichever value the preferences start
        // with.
        boolean locked = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE.getValue(activity);
        ListView list = activity.getListView();
        int lock = row(activity, R.string.setting_lock_workspace_title);
        // ListView only has child views for visible positions, so the row is scrolled into view
        // before its view is fetched.
        list.setSelection(lock);
        shadowOf(Looper.getMainLooper()).idle();
        // The child index is the adapter position minus the first visible one: row 12 with
        // position 9 first on screen is child 3.
        tap(list.getChildAt(lock - list.getFirstVisiblePosition()).findViewById(R.id.title));
        assertEquals(!locked, LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE.getValue(activity));
    }

    /**
     * Taps the row titled titleRes and returns the class name of the next started activity, taking
     * that intent off the shadow's queue.
     */
    private static String clickRow(SettingsMainActivity activity, int titleRes) {
        tapRow(activity.getListView(), row(activity, titleRes));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The list position of the row titled {@code titleRes}. */
    private static int row(SettingsMainActivity activity, int titleRes) {
        // Items come from the adapter, not from views, so rows off screen are found too.
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only TitleSummaryItem rows are compared, with the title turned into a String; the
            // first match wins and no match throws an AssertionError naming the title.
            if (item instanceof TitleSummaryItem
                    && activity.getString(titleRes).equals(String.valueOf(((TitleSummaryItem) item).getTitle()))) {
                return i;
            }
        }
        throw new AssertionError("no row " + activity.getString(titleRes));
    }
}
