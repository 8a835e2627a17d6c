/*
 * A test of ItemExtractorFromOtherLauncherInfo against a fake favorites provider registered under
 * another launcher's settings authority. The provider serves a fixed table, and the test runs the
 * extractor for a single LauncherInfo of kind LauncherKindLauncher2. It collects the titles of the
 * top-level shortcuts and folders it returns, then checks which items were imported and that the
 * folder holds its child.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.ItemExtractorFromOtherLauncherInfo;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Import from another launcher: the desktop, dock and folder items of the AOSP launcher's
 * favorites provider are extracted (shortcuts back into that launcher left out).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class OtherLauncherImportTest {

    /** The other launcher's favorites table, as its provider serves it: applications (item type 0), a shortcut (1) in a folder. */
    public static class Favorites extends ContentProvider {
        /**
         * Creation needs no setup; query builds its table anew on every call.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Column names are those of the favorites table the extractor reads.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "intent", "title", "container", "itemtype", "screen", "icon", "iconpackage", "iconresource"});
            // Row 1 is the one expected to come back as the folder Tools.
            c.addRow(new Object[] {1, null, "Tools", -100, 4, 0, null, null, null});
            // Calc's container is 1, the _id of Tools, which is how it ends up as the folder's
            // first child.
            c.addRow(new Object[] {2, app("com.example.calc"), "Calc", 1, 1, 0, null, null, null});
            c.addRow(new Object[] {3, app("com.example.mail"), "Mail", -100, 0, 1, null, null, null});
            c.addRow(new Object[] {4, app("com.example.camera"), "Camera", -101, 0, 0, null, null, null});
            // This row points back into a launcher package, and the test expects it to be left
            // out.
            c.addRow(new Object[] {5, app("com.android.launcher"), "Launcher", -100, 0, 0, null, null, null});
            return c;
        }
        /**
         * Turns a package into an intent uri for its .Main activity, in the form the intent column
         * holds.
         */
        private static String app(String pkg) {
            return new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main")).toUri(0);
        }
        /**
         * The remaining provider methods do nothing, since the test only reads the table.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The same table with one more application row that holds no intent. */
    public static class FavoritesWithRowWithoutIntent extends Favorites {
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The cast holds because the base query always returns a MatrixCursor.
            MatrixCursor c = (MatrixCursor) super.query(uri, p, s, a, o);
            c.addRow(new Object[] {6, null, "Broken", -100, 0, 0, null, null, null});
            return c;
        }
    }

    @Test
    public void extractsTheOtherLaunchersItems() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // The provider is registered under the authority of the launcher whose kind is passed
        // below.
        Robolectric.buildContentProvider(Favorites.class).create("com.android.launcher2.settings");
        // An empty ProviderInfo is passed, and the kind object supplies the rest of the launcher's
        // details.
        List<OtherLauncherSelectView.LauncherInfo> found = List.of(new OtherLauncherSelectView.LauncherInfo(new ProviderInfo(), new LauncherKindLauncher2()));

        List<String> titles = new ArrayList<>();
        Folder folder = null;
        // An empty AllApps is passed as the installed apps.
        for (PreviousItem item : new ItemExtractorFromOtherLauncherInfo(found, new AllApps()).loadItems(app)) {
            if (item instanceof ShortcutItem) titles.add(((ShortcutItem) item).getTitle());
            // The folder is kept so its child can be checked after the loop.
            if (item instanceof Folder) titles.add((folder = (Folder) item).getTitle());
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Camera", "Mail", "Tools")));
        // Three titles: Calc sits inside the folder rather than at top level, and the Launcher row
        // is dropped.
        assertEquals(titles.toString(), 3, titles.size());
        // If no folder had been returned, folder would still be null here.
        assertEquals("Calc", ((ShortcutItem) folder.getChildAt(0)).getTitle());
    }
}
