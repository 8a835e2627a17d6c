package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup.PopupMenuItem;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.ItemDao;

import app.ui.listeners.RenameDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: a long press on a desktop item opens its menu; rename and delete change the item in the database, change app shows the app choice. */
@RunWith(RobolectricTestRunner.class)
public class ItemEditMenuTest {

    @Test
    public void popupRenamesAndDeletesDesktopItem() throws Exception {
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 30_000; !activity.isDesktopLoaded() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        Panel panel = activity.workspace.getDesktop().children(Panel.class).iterator().next();
        ShortcutItem item = new ShortcutItem();
        item.setOriginalTitle("Mail");
        item.setOriginalIntent(new Intent(Intent.ACTION_VIEW));
        item.getCellRect().set(0, 0, 1, 1);
        panel.addChild(item);
        dao.save(item);
        activity.bindWorkspace(activity.workspace);

        activity.workspaceView.getDesktopView().findViewWithTag(item).performLongClick();
        activity.popupLayerView.findViewWithTag(PopupMenuItem.ChangeAppLabel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RenameDialog dialog = (RenameDialog) ShadowDialog.getLatestDialog();
        dialog.editText.setText("Post");
        dialog.positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShortcutItem stored = (ShortcutItem) dao.query().id(item.getId()).list().get(0);
        assertEquals("Post", stored.getCustomTitle());

        // "Change app" shows the app choice; with no drawer folders its folder page says so.
        for (long end = System.currentTimeMillis() + 30_000; LauncherApplication.getInstance().getAllApps() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        activity.workspaceView.getDesktopView().findViewWithTag(item).performLongClick();
        activity.popupLayerView.findViewWithTag(PopupMenuItem.ChangeApp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddEditDialog change = (AddEditDialog) ShadowDialog.getLatestDialog();
        assertTrue(change.isShowing());
        java.util.ArrayList<View> none = new java.util.ArrayList<>();
        change.getWindow().getDecorView().findViewsWithText(none, activity.getString(R.string.app_drawers_folder_nothing), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, ((View) none.get(0).getParent()).getVisibility());
        change.dismiss();

        activity.workspaceView.getDesktopView().findViewWithTag(item).performLongClick();
        activity.popupLayerView.findViewWithTag(PopupMenuItem.Delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dao.query().id(item.getId()).count());
        assertTrue(activity.workspaceView.getDesktopView().findViewWithTag(item) == null);
    }
}
