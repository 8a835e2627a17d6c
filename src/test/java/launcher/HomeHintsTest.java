package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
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
 * Job 23: home back from the install wizard offers the first-install tutorial (a coach mark over the
 * home); declined, it is gone and not offered again. Two weeks after the install, home in front asks
 * for a review; "write a review" opens the store and the prompt is not shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeHintsTest {

    @Test
    public void tutorialAfterWizardThenReviewPrompt() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        BeaconEventHelper.LAUNCHER_INSTALLED_TIME.setValue(app, System.currentTimeMillis() - Duration.ofDays(15).toMillis());
        // What the wizard's finish sends.
        Intent fromWizard = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("is_start_from_other_app", false).putExtra("start_edit_home", false);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, fromWizard).setup();
        LauncherActivity home = controller.get();
        for (long end = System.currentTimeMillis() + 30_000; !home.isDesktopLoaded() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
        idle();
        View tutorial = home.popupLayerView.findViewById(R.id.firstinstall_toturial_start_group);
        assertTrue(tutorial.isShown());
        assertTrue(CoachMarkPrefs.COACHMARK_APPDRAWER_PASSED.getValue(home));

        tutorial.findViewById(R.id.cancel_button).performClick();
        idle();
        assertTrue(home.popupLayerView.findViewById(R.id.firstinstall_toturial_start_group) == null);

        controller.pause().resume();
        idle();
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        review.findViewById(R.id.confirm).performClick();
        assertTrue(ReviewRecommender.WAS_SHOWN_REVIEW_DIALOG.getValue(home));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        controller.pause().resume();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() == review);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
