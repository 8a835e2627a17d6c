/*
 * Starts the deferred deep-link activity, checks that it has joined the shared session, then feeds
 * it a result as if coming back from the link's screen.
 */
package jp.co.weltalin.approach;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The deferred deep-link activity, once started, joins the process-wide session to the app and closes on the deep link's result. */
@RunWith(RobolectricTestRunner.class)
public class DeferredDeepLinkTest {

    @Test
    public void startJoinsSessionAndResultCloses() {
        ActivityController<DeferredActivity> controller = Robolectric.buildActivity(DeferredActivity.class).setup();
        DeferredActivity activity = controller.get();

        // The session holds the application itself, not the activity.
        assertSame(RuntimeEnvironment.getApplication(), ApproachSession.instance.appContext);
        assertNotNull(activity.approachContext.accessor);

        // Pausing and stopping first puts the activity where it is while another screen covers it,
        // before the result arrives.
        controller.pause().stop();
        // Request code 200 with RESULT_OK both marks the deep link pending and finishes the
        // activity.
        activity.onActivityResult(200, Activity.RESULT_OK, null);
        assertTrue(activity.deepLinkPending);
        assertTrue(activity.isFinishing());
    }
}
