/*
 * Robolectric tests that open the launcher's icon style screen through its deep link and check
 * both what the home shows and what gets stored. Each test starts the home activity and waits
 * until the desktop and the all-apps list are loaded. tapStyleOne then picks style "1" in the
 * screen's list and waits until a home icon draws with an IconStyleDrawable. findStyled finds that
 * icon by walking the view tree, and frame finds the preview page inside the screen's tagged
 * fragment. waitFor polls its condition while advancing the paused main looper, and the @After
 * method waits for the worker executors to go idle and resets the adapter's static selection.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.FrameIconPreview;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleAdapter;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.IconStyleDrawable;

import com.quabevik.common.util.ThreadPoolManager;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.workspaceedit.listeners.IconStyleItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import servers.Servers;

/**
 * aqua://launcher/settings/icon-style opens the icon style screen on the home screen (once, however often
 * it is asked for); its list comes from the theme service (stand-in) with the styles' files; tapping a style there
 * redraws the running home's icons in it, and Apply stores it; Cancel and Back put back the style the screen opened
 * with. Each closes the screen and the editor footer it opened in.
 */
@RunWith(RobolectricTestRunner.class)
public class IconStyleTest {

    @Test
    public void chosenStyleRedrawsHomeAndApplyStoresIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the value is already in place when the launcher
        // starts up.
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        Servers.start(); // the theme service's stand-in: the style list and the styles' files

        // setup() takes the activity through create, start and resume, so its views exist when the
        // test begins.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        waitFor(() -> activity.isDesktopLoaded() && LauncherApplication.getInstance().getAllApps() != null);
        // The same deep link is delivered twice to the running activity; a later assertion counts
        // the page fragments to show that only one screen was opened.
        for (int i = 0; i < 2; i++) controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/settings/icon-style")));
        // Before any style is tapped, no icon on the home draws with an IconStyleDrawable.
        assertNull(findStyled(activity.workspaceView));
        tapStyleOne(activity);
        // The chosen style's files have been written under the app's files directory, in a folder
        // named after the style id.
        assertTrue(new File(app.getFilesDir(), "icon_style/1/base.png").isFile());

        // findStyled returns the first styled icon in depth-first order, which is enough because
        // every icon takes the same style.
        IconStyleDrawable icon = findStyled(activity.workspaceView);
        assertEquals("iconstyle:/1", icon.source);
        AddWidgetTest.tap(frame(activity).getView().findViewById(R.id.apply_button));
        // Apply writes the drawable's source string, "iconstyle:/1", into the icon style
        // preference.
        assertEquals("iconstyle:/1", LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(app));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> "IconStylePageView".equals(f.getTag())).count());
        assertEquals("the style screen and the editor footer close", View.GONE, activity.footerEditorView.getVisibility());
        icon.setBounds(0, 0, 96, 96); // sized as its view lays it out: the load starts
        // waitFor gives up silently after 30 seconds, so the assertNotNull below is what reports a
        // load that never finished.
        waitFor(() -> icon.bitmap != null);
        assertNotNull("the icon loader drew the icon in the style", icon.bitmap);
    }

    @Test
    public void cancelAndBackPutBackTheStyleTheScreenOpenedWith() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        Servers.start();
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        waitFor(() -> activity.isDesktopLoaded() && LauncherApplication.getInstance().getAllApps() != null);
        // The value before the screen opens; after Cancel or Back the preference must hold this
        // again.
        String opened = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(app);

        // Iteration 0 closes the screen with the Cancel button and iteration 1 with Back, and each
        // reopens it with the deep link because the previous pass closed it.
        for (int back = 0; back < 2; back++) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/settings/icon-style")));
            tapStyleOne(activity);
            // Tapping a style already writes the preference before Apply, which is why Cancel and
            // Back have to write the opening value back.
            assertEquals("iconstyle:/1", LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(app));
            if (back == 0) AddWidgetTest.tap(frame(activity).getView().findViewById(jp.co.weltalin.android.customlog.R.id.cancel_button));
            else AddWidgetTest.back(activity.getWindow().getDecorView());
            // Waits until no icon on the home still draws with the style.
            waitFor(() -> findStyled(activity.workspaceView) == null);
            assertEquals(opened, LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(app));
            assertNull("the home's icons are drawn without the style again", findStyled(activity.workspaceView));
            assertEquals("the style screen and the editor footer close", View.GONE, activity.footerEditorView.getVisibility());
        }
    }

    /** Taps style "1" in the open style screen's list (synced with the service on a fresh device) and waits for the home to show it. */
    private static void tapStyleOne(LauncherActivity activity) throws InterruptedException {
        // The list only fills once the preview page and its sync task exist, so this wait comes
        // before the list is looked up.
        waitFor(() -> frame(activity) != null && frame(activity).getSyncTask() != null);
        RecyclerView list = activity.findViewById(R.id.style_icon_gallery);
        // An equal item built here is used to find the style through contains and indexOf, which
        // depend on IconStyleItem's equals; the callback does nothing and only satisfies the
        // constructor.
        IconStyleItem style = new IconStyleItem("1", activity, () -> kotlin.Unit.INSTANCE);
        waitFor(() -> list.isShown() && list.getAdapter() != null && ((IconStyleAdapter) list.getAdapter()).getItems().contains(style));
        int position = ((IconStyleAdapter) list.getAdapter()).getItems().indexOf(style);
        // The style's row may not be bound yet, so this waits until the RecyclerView has a view
        // holder at that position before tapping it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        AddWidgetTest.tap(list.findViewHolderForAdapterPosition(position).itemView);
        waitFor(() -> findStyled(activity.workspaceView) != null);
    }

    /** The style's sync and icon loads finish on worker threads before the next test's home screen starts. */
    @After
    public void settle() throws InterruptedException {
        // Both executors must report zero active tasks; like every waitFor, this stops polling
        // after 30 seconds.
        waitFor(() -> ThreadPoolManager.getGeneralExecutor().getActiveCount() == 0
                && ThreadPoolManager.getImageDecodingExecutor().getActiveCount() == 0);
        // A static field keeps its value across tests in the same process, so it is reset to -1
        // here.
        IconStyleAdapter.selectedPosition = -1;
    }

    /** The frame page of the icon style screen (IconStyleView's IconStyleFragment pager). */
    private static FrameIconPreview frame(LauncherActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("IconStylePageView");
        // Returns null while the screen is not open, and the callers' waitFor conditions rely on
        // that.
        if (page == null) return null;
        // Returns the first FrameIconPreview among the page's child fragments, or null if it has
        // none yet.
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof FrameIconPreview) return (FrameIconPreview) f;
        }
        return null;
    }

    /**
     * Checks the view itself before its children and returns the first IconLabelView whose
     * drawable is an IconStyleDrawable, or null when there is none.
     */
    private static IconStyleDrawable findStyled(View view) {
        if (view instanceof IconLabelView && ((IconLabelView) view).getIconDrawable() instanceof IconStyleDrawable) {
            return (IconStyleDrawable) ((IconLabelView) view).getIconDrawable();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                IconStyleDrawable found = findStyled(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time, 30 seconds from the call, and the loop returns
        // without an error on timeout.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // Sleeping gives worker threads real time to run, and idleFor then advances the paused
            // main looper by 50 ms so the callbacks they posted get run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
