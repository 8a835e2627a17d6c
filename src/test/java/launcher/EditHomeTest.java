package launcher;

import static launcher.AddWidgetTest.frames;
import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import androidx.fragment.app.DialogFragment;

import app.launcher.pageeffect.CubeEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 15: home menu "edit home" → the editor footer's advanced entry → the transition tab's cube
 * and the layout tab's dock toggle; apply, each tapped at its place. The dock toggle reaches the
 * shown home screen, and the next home screen turns its pages with the stored cube transition.
 */
@RunWith(RobolectricTestRunner.class)
public class EditHomeTest {

    @Test
    public void settingsPickedInEditorApply() throws Exception {
        LauncherActivity activity = loaded();
        tap(activity.workspaceView.getMenuButton());
        idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("home_menu");
        tap(menu.getDialog().findViewById(R.id.home_screen_preference));
        idle();
        FooterEditorHomeScreenView footer = activity.footerEditorView;
        tap(footer.findViewById(R.id.view_advanced_customization));
        frames(footer, 1000);
        assertEquals(View.VISIBLE, footer.getAdvanceCustomizeView().getVisibility());
        WorkspaceEditView edit = footer.getAdvanceCustomizeView().getWorkspaceEditView();
        tap(edit.mainIndicator.getTabView(3));
        frames(edit, 1000);
        tap(findTitle(edit.mainPager, R.string.ws_edit_menu_effect_cube));
        idle();
        tap(edit.mainIndicator.getTabView(4));
        frames(edit, 1000);
        tap(findTitle(edit.mainPager, R.string.ws_edit_menu_dock));
        idle();
        assertFalse("the dock toggle reaches the shown display options", activity.workspaceView.getDisplayOptions().autoRotate);
        tap(footer.findViewById(R.id.button_apply));
        idle();

        LauncherActivity next = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(next.workspaceView.getDesktopView().getScrollTransitionEffect() instanceof CubeEffect);
    }

    /** The edit menu's item view titled [title]. */
    private static View findTitle(View view, int title) {
        if (view.getTag() instanceof app.workspaceedit.listeners.MenuItem2 && ((app.workspaceedit.listeners.MenuItem2) view.getTag()).titleRes == title) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTitle(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static LauncherActivity loaded() throws InterruptedException {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 30_000; !activity.isDesktopLoaded() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        return activity;
    }
}
