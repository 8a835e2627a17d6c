package com.quabevik.aqua.launcher.app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.buzzhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.settings.row.TitleSummaryItem;

/** Job 39: a tap on a row of the main settings list opens that row's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class SettingsMainTest {

    @Test
    public void rowsOpenTheirScreens() {
        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        assertEquals(GestureSettingsActivity.class.getName(), clickRow(activity, R.string.gestures_settings_title));
        assertEquals(NotificationSettingsActivity.class.getName(), clickRow(activity, R.string.notification_settings_title));
        assertEquals(AboutSettingsActivity.class.getName(), clickRow(activity, R.string.settings_title_buzzlauncher_info));
    }

    private static String clickRow(SettingsMainActivity activity, int titleRes) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TitleSummaryItem
                    && activity.getString(titleRes).equals(String.valueOf(((TitleSummaryItem) item).getTitle()))) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
            }
        }
        throw new AssertionError("no row " + activity.getString(titleRes));
    }
}
