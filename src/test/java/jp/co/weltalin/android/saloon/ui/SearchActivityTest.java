package jp.co.weltalin.android.saloon.ui;

import static launcher.AddWidgetTest.runQueuedWork;
import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.List;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.service.JobId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.weltalin.android.saloon.R;
import jp.co.weltalin.android.saloon.database.table.HistoryTable;
import jp.co.weltalin.android.saloon.provider.AssistSearchProvider;
import jp.co.weltalin.android.saloon.service.AssistSearchService;
import jp.co.weltalin.android.saloon.util.IntentFactory;
import servers.Servers;

/**
 * The search screen starts; typing shows the clear button; typed text lists the suggestions of the search
 * service (stand-in); a search opens the result page and queues the query for the history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class SearchActivityTest {

    @Test
    public void suggestsAndSearchOpensResultPageAndStoresQuery() throws Exception {
        Servers.start();
        Context context = RuntimeEnvironment.getApplication();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                IntentFactory.getSearchActivityIntent(context, SearchActivity.defaultCode)).setup().get();

        // Typed text swaps the voice and QR buttons for the clear button; clearing swaps them back.
        activity.searchBox.setText("weather");
        assertEquals(View.VISIBLE, activity.clearButton.getVisibility());
        assertEquals(View.GONE, activity.voiceSearchButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idle(); // the next frame lays it out
        tap(activity.clearButton);
        assertEquals("", activity.searchBox.getText().toString());
        assertEquals(View.VISIBLE, activity.qrSearchButton.getVisibility());
        // Typing queues the suggestion work; Android runs it on the service's worker thread, where it lists the
        // words of the search service (stand-in) that begin with the typed text.
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        scheduler.cancelAll();
        activity.searchBox.setText("wea");
        assertNotNull(scheduler.getPendingJob(JobId.Companion.idOf(AssistSearchService.class)));
        runQueuedWork(AssistSearchService.class, new Intent("jp.co.weltalin.android.saloon.intent.action.SUGGEST")
                .putExtra("jp.co.weltalin.android.saloon.intent.extra.QUERY", "wea"));
        // The work notifies the provider's root; Android passes that on to the list's cursor on the
        // suggest rows, Robolectric's resolver doesn't, so it is passed on here.
        context.getContentResolver().notifyChange(AssistSearchProvider.getUriConfig(context).suggestUri, null);
        ListView list = activity.findViewById(R.id.search_list);
        for (long end = System.currentTimeMillis() + 10_000; list.getAdapter().getCount() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("weather tomorrow", HistoryTable.getQuery((Cursor) list.getAdapter().getItem(0)));
        assertEquals("weather radar", HistoryTable.getQuery((Cursor) list.getAdapter().getItem(1)));

        activity.searchBox.setText("weather");
        scheduler.cancelAll(); // typing queued suggestions; only the search's own work counts below
        activity.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("weather", browser.getData().getQueryParameter("p"));
        assertTrue(activity.isFinishing());
        assertNotNull(scheduler.getPendingJob(JobId.Companion.idOf(AssistSearchService.class)));
    }

    @Test
    public void searchingAgainWithAFullHistoryKeepsThatQuery() throws Exception {
        Servers.start();
        Context context = RuntimeEnvironment.getApplication();
        Uri history = AssistSearchProvider.getUriConfig(context).historyUri;
        // A full history: 100 earlier searches, "q0" the oldest.
        long earlier = System.currentTimeMillis() / 1000 - 1000;
        for (int i = 0; i < 100; i++) {
            ContentValues values = HistoryTable.buildHistoryValues("q" + i);
            values.put(HistoryTable.COLUMN_UPDATED, earlier + i);
            context.getContentResolver().insert(history, values);
        }
        // "q0" is searched again, then a new query; each search queues its query for the history.
        for (String query : new String[] {"q0", "news"}) {
            SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                    IntentFactory.getSearchActivityIntent(context, SearchActivity.defaultCode)).setup().get();
            activity.searchBox.setText(query);
            activity.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            runQueuedWork(AssistSearchService.class, new Intent("jp.co.weltalin.android.saloon.intent.action.STORE")
                    .putExtra("jp.co.weltalin.android.saloon.intent.extra.QUERY", query));
        }

        List<String> kept = new ArrayList<>();
        try (Cursor rows = context.getContentResolver().query(history, HistoryTable.getColumns(), null, null, null)) {
            for (boolean row = rows.moveToFirst(); row; row = rows.moveToNext()) kept.add(HistoryTable.getQuery(rows));
        }
        // The least recently searched query makes room; the one searched again stays.
        assertEquals(100, kept.size());
        assertTrue(kept.contains("q0"));
        assertFalse(kept.contains("q1"));
    }
}
