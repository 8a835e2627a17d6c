package launcher;

import static launcher.AddWidgetTest.back;
import static launcher.AddWidgetTest.frames;
import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AlertController2;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.view.DesktopPanelsPreview;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import androidx.fragment.app.DialogFragment;

import app.launcher.pageeffect.CubeEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home menu "edit home" → the editor footer's advanced entry → the transition tab's cube
 * and the layout tab's dock toggle; apply, each tapped at its place. The dock toggle reaches the
 * shown home screen, and the next home screen turns its pages with the stored cube transition.
 * Leaving the editor and its label colour page follow.
 */
@RunWith(RobolectricTestRunner.class)
public class EditHomeTest {

    @Test
    public void settingsPickedInEditorApply() throws Exception {
        LauncherActivity activity = loaded().get();
        FooterEditorHomeScreenView footer = openEditor(activity);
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

    /**
     * The editor is left by Back, a tap on the current (shrunk) panel and the home key, the panels back at
     * full size; its "add screen" leaves it for the panel previews, where screens are added.
     */
    @Test
    public void editorLeftByBackPanelHomeKeyAndAddScreen() throws Exception {
        ActivityController<LauncherActivity> controller = loaded();
        LauncherActivity activity = controller.get();
        DesktopView desktop = activity.workspaceView.getDesktopView();
        for (int way = 0; way < 4; way++) {
            FooterEditorHomeScreenView footer = openEditor(activity);
            frames(desktop, 1000);
            assertTrue("the panels are shrunk", desktop.getLayoutScale() < 1f);
            if (way == 0) back(desktop);
            else if (way == 1) tap(desktop.getChildAt(desktop.getCurrentPage()));
            else if (way == 2) controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
            else tap(footer.findViewById(R.id.text_view_home_menu_add_screen));
            frames(desktop, 1000);
            assertEquals(View.GONE, footer.getVisibility());
            assertEquals(1f, desktop.getLayoutScale() * desktop.getScaleX(), 0f);
        }
        DesktopPanelsPreview preview = activity.workspaceView.getPanelsPreview();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(desktop.getChildCount() + 1, preview.getGridView().getChildCount()); // and the append tile
    }

    /**
     * Label colour (edit home → icon style → "Icon color"): a swatch redraws the desktop's labels in its colour;
     * Cancel's confirmation puts back and stores the colour the page opened with, Apply keeps the picked one, and
     * both close the page and the editor.
     */
    @Test
    public void labelColourPickedAndApplied() throws Exception {
        LauncherActivity activity = loaded().get();
        ShortcutItem item = new ShortcutItem();
        item.setOriginalTitle("Settings");
        item.setOriginalIntent(new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", "com.android.settings.Settings"));
        item.getCellRect().set(0, 0, 1, 1);
        activity.workspace.getDesktop().children(Panel.class).iterator().next().addChild(item);
        LauncherApplication.getInstance().getItemDao().save(item);
        activity.bindWorkspace(activity.workspace);
        TextView label = activity.workspaceView.getDesktopView().findViewWithTag(item);
        int opened = label.getCurrentTextColor(), red = activity.getColor(R.color.label_red);

        for (int apply = 0; apply < 2; apply++) {
            FooterEditorHomeScreenView footer = openEditor(activity);
            tap(footer.findViewById(R.id.view_change_icon_style));
            frames(footer, 1000);
            tap(AddWidgetTest.findText(footer, activity.getString(R.string.icon_label_color)));
            frames(footer, 1000);
            RecyclerView swatches = footer.findViewById(R.id.color_recycler_view);
            tap(swatches.getChildAt(0));
            idle();
            assertEquals("the labels show the picked colour", red, label.getCurrentTextColor());
            if (apply == 0) {
                tap(((View) swatches.getParent()).findViewById(jp.co.weltalin.android.customlog.R.id.cancel_button));
                tap(((AlertController2) ShadowDialog.getLatestDialog()).positiveButton);
            } else tap(((View) swatches.getParent()).findViewById(R.id.apply_button));
            idle();
            assertEquals(apply == 0 ? opened : red, (int) LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LABEL_COLOR.getValue(activity));
            assertEquals(apply == 0 ? opened : red, label.getCurrentTextColor());
            assertEquals("the page and the editor close", View.GONE, footer.getVisibility());
        }
    }

    /** The icon editor (edit home → icon style → "App icon" → an app): its close closes it, back to the editor. */
    @Test
    public void iconEditorClosesAtItsCloseButton() throws Exception {
        LauncherActivity activity = loaded().get();
        FooterEditorHomeScreenView footer = openEditor(activity);
        tap(footer.findViewById(R.id.view_change_icon_style));
        frames(footer, 1000);
        tap(AddWidgetTest.findText(footer, activity.getString(R.string.app_icon)));
        frames(footer, 1000);
        tap(((RecyclerView) footer.findViewById(R.id.app_icon_gallery)).getChildAt(0));
        idle();
        View editor = activity.getSupportFragmentManager().findFragmentById(R.id.edit_icon_container).getView();
        frames(editor, 500);
        tap(editor.findViewById(R.id.icon_edit_back_button));
        idle();
        assertNull("the icon editor closed", activity.getSupportFragmentManager().findFragmentById(R.id.edit_icon_container));
        assertEquals("the home screen editor shows again", View.VISIBLE, footer.getVisibility());
    }

    /** Opens the home screen editor from the home menu ("edit home"), both tapped at their place. */
    private static FooterEditorHomeScreenView openEditor(LauncherActivity activity) {
        tap(activity.workspaceView.getMenuButton());
        idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("home_menu");
        tap(menu.getDialog().findViewById(R.id.home_screen_preference));
        idle();
        assertEquals(View.VISIBLE, activity.footerEditorView.getVisibility());
        return activity.footerEditorView;
    }

    /** The edit menu's item view titled [title]. */
    private static View findTitle(View view, int title) {
        if (view.getTag() instanceof app.workspaceedit.listeners.AbsEditMenuItem && ((app.workspaceedit.listeners.AbsEditMenuItem) view.getTag()).titleRes == title) return view;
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

    /** The home screen with the install wizard's bare fallback desktop, once loaded. */
    private static ActivityController<LauncherActivity> loaded() throws InterruptedException {
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        for (long end = System.currentTimeMillis() + 30_000; !activity.isDesktopLoaded() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        return controller;
    }
}
