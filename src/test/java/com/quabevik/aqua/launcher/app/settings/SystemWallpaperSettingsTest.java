package com.quabevik.aqua.launcher.app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.buzzhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 30: the system wallpaper screen lists the ACTION_SET_WALLPAPER handlers and starts the one tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class SystemWallpaperSettingsTest {

    @Test
    public void listsAndStartsWallpaperApps() throws Exception {
        ComponentName picker = new ComponentName("com.example.walls", "com.example.walls.Pick");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(picker);
        pm.addIntentFilterForActivity(picker, new IntentFilter(Intent.ACTION_SET_WALLPAPER));

        // single-background mode (0): a pick starts the app at once, with no confirmation
        LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.setValue(RuntimeEnvironment.getApplication(), 0);
        SystemWallpaperSettingsActivity activity =
                Robolectric.buildActivity(SystemWallpaperSettingsActivity.class).setup().get();
        for (int i = 0; i < 50 && findRow(activity) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView.ViewHolder row = findRow(activity);
        assertEquals("1 header + 1 app", 2, ((RecyclerView) activity.findViewById(R.id.wallpaper_grid)).getAdapter().getItemCount());

        row.itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SET_WALLPAPER, started.getAction());
        assertEquals(picker, started.getComponent());
    }

    private static RecyclerView.ViewHolder findRow(SystemWallpaperSettingsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.wallpaper_grid);
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.getItemCount() < 2) return null;
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        return row;
    }
}
