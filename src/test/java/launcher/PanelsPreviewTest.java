/*
 * Drives the desktop panel editor end to end under Robolectric and checks that the desktop, the
 * item DB and the home-panel preference all agree afterwards. The test waits for the desktop to
 * load and records its panels in order. It opens the editor through the settings link, then
 * changes home, deletes a panel, drags one and confirms. Every later grid index depends on the
 * earlier steps, so they must stay in this order. The static helpers build touches in drag-layer
 * coordinates and advance the paused main looper, which is what runs the long-press and drop
 * timing.
 */
package launcher;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.view.DesktopPanelsPreview;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Panel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The "add/delete screens" link opens the panel previews; the user makes the third panel home,
 * deletes the first, drags the (new) first to the end and completes (buttons tapped at their place).
 * The desktop, the item DB and the home mark follow.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsPreviewTest {

    @Test
    public void previewsDeleteReorderAndMoveHome() throws Exception {
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        // Polls for up to 30 s. The sleep gives the worker-thread load time to run, and idle()
        // runs what it has posted to the main thread. On timeout the loop just ends; the later
        // assertions then fail instead.
        for (long end = System.currentTimeMillis() + 30_000; !activity.isDesktopLoaded() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
        List<Panel> panels = new ArrayList<>();
        // The order captured here is the baseline for every index below. The test reads
        // panels.get(4), so it needs at least five panels.
        for (Panel panel : activity.workspace.getDesktop().children(Panel.class)) panels.add(panel);

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/settings/add-delete-screens")));
        idle();
        DesktopPanelsPreview preview = activity.workspaceView.getPanelsPreview();
        assertEquals(View.VISIBLE, preview.getVisibility());
        ViewGroup grid = preview.getGridView();
        // With five panels the grid has six tiles, and tile 5 is the append tile.
        assertEquals(panels.size() + 1, grid.getChildCount()); // and the append tile

        tap(grid.getChildAt(2).findViewById(R.id.home_button));
        // The home button is tapped before the delete, while the grid still holds the original
        // order, so tile 2 is still panel 2.
        tap(grid.getChildAt(0).findViewById(R.id.delete_panel));
        idle();
        // Deleting tile 0 moves every tile up by one, so the home mark set on old tile 2 (panel 2)
        // is now on tile 1.
        assertEquals(true, grid.getChildAt(1).findViewById(R.id.home_button).isSelected());

        View drag = activity.findViewById(R.id.drag_layer);
        int[] from = center(grid.getChildAt(0), drag);
        // After the delete, five panels leave four tiles: panels 1, 2, 3, 4. panels.size() - 2 = 3
        // is the last panel tile, which drops panel 1 after panel 4 and not onto the append tile.
        int[] to = center(grid.getChildAt(panels.size() - 2), drag);
        touch(drag, MotionEvent.ACTION_DOWN, from);
        // The touch times come from SystemClock, which is frozen under the paused looper.
        // Advancing it 700 ms with no MOVE makes the long-press timeout fire on the down event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // held in place: the long press starts the drag
        touch(drag, MotionEvent.ACTION_MOVE, to);
        touch(drag, MotionEvent.ACTION_UP, to);
        // Two seconds of looper time let the drop and any reorder animation finish before the
        // confirm button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(preview.findViewById(R.id.upload_button));
        idle();

        // The order traced above: delete 0 gives 1,2,3,4, then moving 1 to the end gives 2,3,4,1.
        List<Panel> expected = List.of(panels.get(2), panels.get(3), panels.get(4), panels.get(1));
        assertEquals(View.INVISIBLE, preview.getVisibility());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), activity.workspaceView.getDesktopView().getChildAt(i).getTag());
            // Re-reads each panel from the DAO, so stored order is checked, not in-memory state.
            // list().get(0) throws if the row is gone.
            Panel stored = (Panel) LauncherApplication.getInstance().getItemDao().query().id(expected.get(i).getId()).list().get(0);
            assertEquals(i, stored.getOrder());
        }
        assertEquals(0, LauncherApplication.getInstance().getItemDao().query().id(panels.get(0).getId()).count());
        // Panel 2 carries the home mark and now sits first, so the stored home index is 0.
        assertEquals(0, (int) LauncherPrefsKeys.DESKTOP_HOME_PANEL_INDEX.getValue(activity));
    }

    /**
     * Gives a view's centre in the drag layer's local coordinates, the frame dispatchTouchEvent on
     * that layer expects. Example: a view at window (100,300) sized 200x400, with the layer at
     * (0,50), gives (200,450).
     */
    private static int[] center(View view, View layer) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        layer.getLocationInWindow(origin);
        return new int[] {at[0] - origin[0] + view.getWidth() / 2, at[1] - origin[1] + view.getHeight() / 2};
    }

    /**
     * Down time and event time are equal and meta state is 0. The long press therefore depends
     * only on how far the looper clock runs between DOWN and MOVE.
     */
    private static void touch(View layer, int action, int[] at) {
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0], at[1], 0));
    }

    /**
     * Runs 500 ms of main-looper time without sleeping, so it only executes work already posted or
     * scheduled within that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
