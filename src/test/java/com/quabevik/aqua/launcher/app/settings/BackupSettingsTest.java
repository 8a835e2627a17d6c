/*
 * Places an old backup file under the external files folder and a previous_fenrevio folder in
 * private files, then opens the backup screen. It expects the file to end up in the private backup
 * directory and the list to hold three rows. Tapping the row at index 1 should start a home intent
 * for this package that asks for the previous item list.
 */
package com.quabevik.aqua.launcher.app.settings;

import static com.quabevik.aqua.launcher.app.ApplyThemeTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.backup.BackupEnv;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backup.BackupPaths;

/**
 * The backup screen moves old-location backups into the private backup folder and offers the
 * previous-theme restore rows; "add apps" returns home asking for the previous item list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class BackupSettingsTest {

    @Test
    public void movesLegacyBackupsAndRestoresPreviousItems() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The test counts on three rows once this folder exists.
        assertTrue(new File(app.getFilesDir(), "previous_fenrevio").mkdirs());
        File legacy = new File(app.getExternalFilesDir(null), BackupEnv.BACKUP_DST_DIR_PATH);
        assertTrue(legacy.mkdirs());
        assertTrue(new File(legacy, "old.bbak").createNewFile());

        BackupSettingsActivity activity = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        ListView list = activity.getListView();
        // This polls at most 100 times, 20 ms apart (about 2 seconds), stopping once the adapter
        // exists with at least three rows; it never fails on its own, so the asserts below do.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 3); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new File(BackupPaths.getBackupDirectory(activity), "old.bbak").exists());
        assertEquals(3, list.getAdapter().getCount());

        // Index 1 is the row whose tap must start the home intent checked next.
        tapRow(list, 1);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(activity.getPackageName(), home.getPackage());
        assertTrue(home.getBooleanExtra("extra_SHOW_PREVIOUS_ITEM_LIST", false));
    }
}
