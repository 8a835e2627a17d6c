package launcher;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quabevik.aqua.launcher.analytics.BeaconEventHelper;
import com.quabevik.aqua.launcher.app.ReviewRecommender;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPrefs;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home back from the install wizard offers the first-install tutorial (a coach mark over the
 * home); declined, it is gone and not offered again; taken, its swipe opens the drawer. Two weeks
 * after the install, home in front asks for a review; "write a review" opens the store and the
 * prompt is not shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeHintsTest {

    @Test
    public void tutorialAfterWizardThenReviewPrompt() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        BeaconEventHelper.LAUNCHER_INSTALLED_TIME.setValue(app, System.currentTimeMillis() - Duration.ofDays(15).toMillis());
        ActivityController<LauncherActivity> controller = fromWizard();
        LauncherActivity home = controller.get();
        View tutorial = home.popupLayerView.findViewById(R.id.firstinstall_toturial_start_group);
        assertTrue(tutorial.isShown());
        assertTrue(CoachMarkPrefs.COACHMARK_APPDRAWER_PASSED.getValue(home));

        tap(tutorial.findViewById(R.id.cancel_button));
        idle();
        assertTrue(home.popupLayerView.findViewById(R.id.firstinstall_toturial_start_group) == null);

        controller.pause().resume();
        idle();
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        tap(review.findViewById(R.id.confirm));
        assertTrue(ReviewRecommender.WAS_SHOWN_REVIEW_DIALOG.getValue(home));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        controller.pause().resume();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() == review);
    }

    /**
     * The tutorial's OK shows the swipe step, whose hand plays over the whole screen; the user's swipe up on it opens
     * the app drawer and ends the tutorial.
     */
    @Test
    public void tutorialOkTeachesTheSwipeThatOpensTheDrawer() throws Exception {
        LauncherActivity home = fromWizard().get();
        tap(home.popupLayerView.findViewById(R.id.ok_button));
        View gesture = home.popupLayerView.findViewById(R.id.gesture_appdrawer_coachmark_view);
        assertTrue(gesture.isShown() && gesture.getHeight() > home.popupLayerView.getHeight() / 2);

        int[] at = new int[2];
        gesture.getLocationInWindow(at);
        float x = at[0] + gesture.getWidth() / 2f, from = at[1] + gesture.getHeight() * 0.8f, to = at[1] + gesture.getHeight() * 0.2f;
        long t = SystemClock.uptimeMillis();
        View root = gesture.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 4; i++) root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 4, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        for (int i = 0; i < 10 && home.popupLayerView.findViewById(R.id.firstinstall_toturial_start_group) != null; i++) idle();
        assertTrue(home.appDrawerRootView.isShown());
        assertTrue(home.popupLayerView.findViewById(R.id.firstinstall_toturial_start_group) == null);
    }

    /** The home as the install wizard's finish starts it (the wizard marked itself done), with its desktop loaded. */
    private static ActivityController<LauncherActivity> fromWizard() throws InterruptedException {
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        Intent fromWizard = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("is_start_from_other_app", false).putExtra("start_edit_home", false);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, fromWizard).setup();
        for (long end = System.currentTimeMillis() + 30_000; !controller.get().isDesktopLoaded() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
