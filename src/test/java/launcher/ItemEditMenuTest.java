/*
 * Robolectric tests that place a ShortcutItem in the top-left cell of the first desktop panel,
 * save it through ItemDao and rebind the workspace so that a view tagged with the item appears.
 * Each action is driven like a user would do it: longPress sends real touch events to the item's
 * view, and the menu entry is then tapped by its PopupMenuItem tag. Afterwards the database is
 * queried by item id, and the desktop view is checked by tag or text. The first test goes through
 * rename, copy, change app and delete on one view, in that order. The second checks keyboard input
 * at the caret in the rename dialog. waitFor polls its condition for up to 30 seconds while
 * advancing the main looper.
 */
package launcher;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup.PopupMenuItem;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.ItemDao;

import app.dialog.AlertController2;
import app.ui.listeners.RenameDialog;
import servers.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A long press on a desktop item opens its menu (below the item, in the top row); rename, copy and delete
 * change the items in the database; change app shows the app choice with the apps service's recommendations, and
 * picking one replaces the item.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemEditMenuTest {

    @Test
    public void popupRenamesAndDeletesDesktopItem() throws Exception {
        // Started before the activity is built, so the launcher can reach the service from the
        // moment it starts.
        Servers.start(); // the apps service's stand-in: the clock's kind and the apps it recommends (seed apps.json)
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.Main");
        // The clock activity is registered with a MAIN/LAUNCHER filter, which lists it as a
        // launchable app in the launcher's app list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(clock, launcher);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> activity.isDesktopLoaded() && LauncherApplication.getInstance().getAllApps() != null);
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        Panel panel = activity.workspace.getDesktop().children(Panel.class).iterator().next();
        ShortcutItem item = new ShortcutItem();
        // Copies the application data of the app whose component matches the clock; if none
        // matches, the item keeps no application data.
        for (ApplicationItem app : LauncherApplication.getInstance().getAllApps().getAllApplicationItems()) {
            if (clock.equals(app.getComponentName())) item.setApplicationData(app.getApplicationData());
        }
        item.getCellRect().set(0, 0, 1, 1);
        // The item is added to the panel model, saved so it gets an id, and then the workspace is
        // rebound so a view tagged with it is created.
        panel.addChild(item);
        dao.save(item);
        activity.bindWorkspace(activity.workspace);
        AddWidgetTest.settle();

        longPress(activity.workspaceView.getDesktopView().findViewWithTag(item));
        // The ChangeAppLabel entry opens the rename dialog, which the next lines fetch as the
        // latest dialog.
        tap(activity.popupLayerView.findViewWithTag(PopupMenuItem.ChangeAppLabel));
        shadowOf(Looper.getMainLooper()).idle();
        RenameDialog dialog = (RenameDialog) ShadowDialog.getLatestDialog();
        dialog.editText.setText("Post");
        tap(dialog.positiveButton);
        shadowOf(Looper.getMainLooper()).idle();
        // The row is reloaded by id, so the assertion checks what was stored and not the in-memory
        // item.
        ShortcutItem stored = (ShortcutItem) dao.query().id(item.getId()).list().get(0);
        assertEquals("Post", stored.getCustomTitle());

        // "Copy" stores a copy; "Change app" shows the app choice; with no drawer folders its folder page says so.
        View itemView = activity.workspaceView.getDesktopView().findViewWithTag(item);
        // The same view object is kept through the following steps; after change app its tag
        // points to the replacing item.
        longPress(itemView);
        tap(activity.popupLayerView.findViewWithTag(PopupMenuItem.CopyNPaste));
        // Copy stores a second shortcut with the same custom title, so exactly two stored
        // shortcuts carry "Post".
        assertEquals(2, dao.query().type(ShortcutItem.class).<ShortcutItem>list().stream()
                .filter(s -> "Post".equals(s.getCustomTitle())).count());
        longPress(itemView);
        tap(activity.popupLayerView.findViewWithTag(PopupMenuItem.ChangeApp));
        shadowOf(Looper.getMainLooper()).idle();
        AddEditDialog change = (AddEditDialog) ShadowDialog.getLatestDialog();
        assertTrue(change.isShowing());
        java.util.ArrayList<View> none = new java.util.ArrayList<>();
        change.getWindow().getDecorView().findViewsWithText(none, activity.getString(R.string.app_drawers_folder_nothing), View.FIND_VIEWS_WITH_TEXT);
        // Fails with an index error if the text is not found; otherwise the first match's parent
        // must be visible.
        assertEquals(View.VISIBLE, ((View) none.get(0).getParent()).getVisibility());
        // Its recommended page shows the service's other clock app; picking it (and confirming) replaces the item.
        java.util.ArrayList<View> recommended = new java.util.ArrayList<>();
        waitFor(() -> {
            // findViewsWithText appends to the list on each poll, so matches can repeat; only the
            // first is used, and it must be laid out with a real size for the tap to hit it.
            change.getWindow().getDecorView().findViewsWithText(recommended, "Alarm clock", View.FIND_VIEWS_WITH_TEXT);
            return !recommended.isEmpty() && recommended.get(0).getWidth() > 0 && recommended.get(0).getHeight() > 0;
        });
        tap(recommended.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the app opens a confirmation dialog, and its positive button carries out the
        // replacement.
        tap(((AlertController2) ShadowDialog.getLatestDialog()).positiveButton);
        shadowOf(Looper.getMainLooper()).idle();
        // The replacement deletes the original row, so no row with the old id remains.
        assertTrue(!change.isShowing() && dao.query().id(item.getId()).count() == 0);
        ShortcutItem changed = (ShortcutItem) itemView.getTag();
        ShortcutItem stored2 = (ShortcutItem) dao.query().id(changed.getId()).list().get(0);
        // The stored replacement takes its title and package from the service's recommended app.
        assertEquals("Alarm clock", stored2.getTitle());
        assertEquals("com.example.alarmclock", stored2.getComponentName().getPackageName());
        assertEquals("Alarm clock", ((android.widget.TextView) itemView).getText().toString());

        longPress(itemView);
        tap(activity.popupLayerView.findViewWithTag(PopupMenuItem.Delete));
        shadowOf(Looper.getMainLooper()).idle();
        // Delete removes both the stored row and the item's view from the desktop.
        assertEquals(0, dao.query().id(changed.getId()).count());
        assertTrue(activity.workspaceView.getDesktopView().findViewWithTag(changed) == null);
    }

    /** Typing in the middle of the name (the caret placed there, two letters typed) writes them there, in order. */
    @Test
    public void renameTypesWhereTheCaretIs() throws Exception {
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Only the desktop is awaited, because this item uses an explicit intent and does not need
        // the app list.
        waitFor(activity::isDesktopLoaded);
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        Panel panel = activity.workspace.getDesktop().children(Panel.class).iterator().next();
        ShortcutItem item = new ShortcutItem();
        item.setOriginalTitle("Post");
        item.setOriginalIntent(new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", "com.android.settings.Settings"));
        item.getCellRect().set(0, 0, 1, 1);
        panel.addChild(item);
        dao.save(item);
        activity.bindWorkspace(activity.workspace);
        AddWidgetTest.settle();

        longPress(activity.workspaceView.getDesktopView().findViewWithTag(item));
        tap(activity.popupLayerView.findViewWithTag(PopupMenuItem.ChangeAppLabel));
        shadowOf(Looper.getMainLooper()).idle();
        RenameDialog dialog = (RenameDialog) ShadowDialog.getLatestDialog();
        // the keyboard's input: the caret goes after "Po", then "x" and "y" are typed
        android.view.inputmethod.InputConnection keyboard = dialog.editText.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        // An empty selection at index 2 puts the caret between "Po" and "st" of "Post".
        keyboard.setSelection(2, 2);
        // With a new cursor position of 1 the caret moves after the inserted text, so "x" gives
        // "Poxst" and then "y" gives "Poxyst".
        keyboard.commitText("x", 1);
        keyboard.commitText("y", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Poxyst", dialog.editText.getText().toString());
        tap(dialog.positiveButton);
        shadowOf(Looper.getMainLooper()).idle();
        // The name is stored as the custom title and shown as the view's text.
        assertEquals("Poxyst", ((ShortcutItem) dao.query().id(item.getId()).list().get(0)).getCustomTitle());
        assertEquals("Poxyst", ((android.widget.TextView) activity.workspaceView.getDesktopView().findViewWithTag(item)).getText().toString());
    }

    /** A user's long press on {@code view}: a touch held at its centre past the long-press time, then lifted (the item is dragged meanwhile). */
    private static void longPress(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        // The view's visible rectangle in window coordinates is measured, and the touch points are
        // taken from its centre.
        assertTrue(view + " is shown with a real size", view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
        View root = view.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        // The touch goes to the root view, so it is routed the way a real touch would be.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        // Advancing the looper 100 ms past the long-press timeout lets the long-press callback
        // fire while the touch is still held.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The lift keeps the same down time t, so it ends the same gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        AddWidgetTest.settle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the dropped item settles back in its cell
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The deadline is 30 seconds of wall-clock time, and the loop returns silently when it
        // runs out.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
