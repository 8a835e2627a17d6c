package jp.co.weltalin.android.saloon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.service.JobId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.weltalin.android.saloon.service.AssistSearchService;
import jp.co.weltalin.android.saloon.util.IntentFactory;

/** Job 35: the search screen starts; typing shows the clear button; a search opens the result page and queues the query for the history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class SearchActivityTest {

    @Test
    public void searchOpensResultPageAndStoresQuery() {
        Context context = RuntimeEnvironment.getApplication();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                IntentFactory.getSearchActivityIntent(context, SearchActivity.defaultCode)).setup().get();

        // Typed text swaps the voice and QR buttons for the clear button; clearing swaps them back.
        activity.searchBox.setText("weather");
        assertEquals(View.VISIBLE, activity.clearButton.getVisibility());
        assertEquals(View.GONE, activity.voiceSearchButton.getVisibility());
        activity.clearButton.performClick();
        assertEquals("", activity.searchBox.getText().toString());
        assertEquals(View.VISIBLE, activity.qrSearchButton.getVisibility());

        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        activity.searchBox.setText("weather");
        scheduler.cancelAll(); // typing queued suggestions; only the search's own work counts below
        activity.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("weather", browser.getData().getQueryParameter("p"));
        assertTrue(activity.isFinishing());
        assertNotNull(scheduler.getPendingJob(JobId.Companion.idOf(AssistSearchService.class)));
    }
}
