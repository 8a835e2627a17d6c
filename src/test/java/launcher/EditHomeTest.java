package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.LauncherApplication;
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
 * Job 15: home menu "edit home" → the editor footer's advanced entry → the transition tab's cube;
 * apply. The next home screen turns its pages with the stored cube transition.
 */
@RunWith(RobolectricTestRunner.class)
public class EditHomeTest {

    @Test
    public void transitionPickedInEditorIsStoredAndReadBack() throws Exception {
        LauncherActivity activity = loaded();
        activity.workspaceView.getMenuButton().performClick();
        idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("home_menu");
        menu.getDialog().findViewById(R.id.home_screen_preference).performClick();
        idle();
        FooterEditorHomeScreenView footer = activity.footerEditorView;
        footer.findViewById(R.id.view_advanced_customization).performClick();
        idle();
        WorkspaceEditView edit = footer.getAdvanceCustomizeView().getWorkspaceEditView();
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.mainIndicator.getTabView(3).performClick();
        idle();
        View cube = find(edit.mainPager, WorkspaceEditView.TransitionEffectItem.class, 2);
        cube.performClick();
        idle();
        footer.findViewById(R.id.button_apply).performClick();
        idle();

        LauncherActivity next = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(next.workspaceView.getDesktopView().getScrollTransitionEffect() instanceof CubeEffect);
    }

    /** The menu item view whose tag is the transition item of [type]. */
    private static View find(View view, Class<?> kind, int type) {
        if (kind.isInstance(view.getTag()) && ((WorkspaceEditView.TransitionEffectItem) view.getTag()).type == type) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), kind, type);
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
