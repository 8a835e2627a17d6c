/*
 * Follows the path from the running home's decoration screen through the wallpaper gallery's add
 * menu to the system wallpaper screen, then checks what that screen lists and what it starts. A
 * fake app answering ACTION_SET_WALLPAPER and the display mode preference are set up before the
 * home is built and sent a deep link. Between steps, waitFor lets worker threads finish while the
 * paused main looper runs, since each view tapped next is bound asynchronously.
 */
package com.quabevik.aqua.launcher.app.settings;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The wallpaper gallery's add menu ("System wallpaper") opens the system wallpaper screen, which lists the
 * ACTION_SET_WALLPAPER handlers below its header and starts the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class SystemWallpaperSettingsTest {

    @Test
    public void listsAndStartsWallpaperApps() throws Exception {
        // The fake app has only an ACTION_SET_WALLPAPER filter, so it is the single handler the
        // screen can list.
        ComponentName picker = new ComponentName("com.example.walls", "com.example.walls.Pick");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(picker);
        pm.addIntentFilterForActivity(picker, new IntentFilter(Intent.ACTION_SET_WALLPAPER));
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        // single-background mode (0): a pick starts the app at once, with no confirmation
        LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.setValue(RuntimeEnvironment.getApplication(), 0);

        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity home = controller.get();
        // The deep link is sent only after the desktop has loaded, so the running home can act on
        // it.
        waitFor(home::isDesktopLoaded);
        // newIntent delivers the view intent to the already-running home; the change-wallpaper
        // button that it is expected to show is tapped next.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/home/decoration")));
        // A width above zero shows the button has been laid out, so the tap lands on it.
        waitFor(() -> home.footerEditorView.findViewById(R.id.view_change_wallpaper).getWidth() > 0);
        tap(home.footerEditorView.findViewById(R.id.view_change_wallpaper));
        GalleryWallpaperFragment gallery = home.getWallpaperView().getGalleryFragment();
        // The first gallery row holds the add button, so its holder must be bound before the
        // button is tapped.
        waitFor(() -> gallery.getRecyclerView().findViewHolderForAdapterPosition(0) != null);
        tap(gallery.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_button));
        tap(gallery.getAddMenuPopup().getPopupWindow().getContentView().findViewById(R.id.use_system_wallpaper));

        // The screen is built from the intent the home recorded as started, so it gets whatever
        // extras the gallery put in.
        SystemWallpaperSettingsActivity activity = Robolectric.buildActivity(SystemWallpaperSettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.wallpaper_grid);
        // Position 0 is the header and position 1 the only app, so the wait is for position 1.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("1 header + 1 app", 2, list.getAdapter().getItemCount());

        // Tapping the app's name must start that app with the ACTION_SET_WALLPAPER action.
        tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.app_name));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SET_WALLPAPER, started.getAction());
        assertEquals(picker, started.getComponent());
    }

    /** The home, the gallery and the app list load on worker threads and bind on the main thread. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Loops until done is true or 30 s of real time pass; on time-out it returns quietly and
        // the next assertion fails instead.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
