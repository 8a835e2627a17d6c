package launcher;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.event.ThemeEventBus;
import io.reactivex.disposables.Disposable;
import search.BuzzWordResult;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.service.JobId;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppSearchPanel;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.saloon.service.BuzzWordService;
import jp.co.weltalin.android.saloon.ui.BuzzWordAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.Servers;

/**
 * BuzzWordService fetches the trending words (from the search stand-in) and publishes them; the app
 * drawer's search panel, opened from the drawer's search bar, shows them, and the copy kept for the next minutes is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class BuzzWordsDrawerTest {

    @Test
    public void fetchedWordsReachDrawerSearchPanel() throws Exception {
        Servers.start();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 30_000; !(activity.isDesktopLoaded() && LauncherApplication.getInstance().getAllApps() != null) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The drawer's search, opened by taps: the drawer button, then the search bar's text.
        tap(activity.workspaceView.appDrawerButton);
        tap(activity.findViewById(R.id.search_text_view));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppSearchPanel panel = find(activity.getWindow().getDecorView());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // opening the panel queued the refresh; Android runs the queued work on the service's worker thread
        JobInfo job = activity.getSystemService(JobScheduler.class).getPendingJob(JobId.Companion.idOf(BuzzWordService.class));
        AddWidgetTest.runQueuedWork(BuzzWordService.class, new Intent().setComponent(job.getService()));
        View module = panel.findViewById(R.id.buzzword_module);
        for (long end = System.currentTimeMillis() + 10_000; module.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BuzzWordAdapter adapter = (BuzzWordAdapter) ((RecyclerView) panel.findViewById(R.id.buzzword_list)).getAdapter();
        assertEquals(View.VISIBLE, module.getVisibility());
        // the fastest riser of the stand-in's words comes first, its search link tagged for the module
        assertEquals("aurora forecast", adapter.getItems().get(0).getTitle());
        assertTrue(adapter.getItems().get(0).getUrl().endsWith("p=aurora+forecast&fr=saloon_krank"));
        assertEquals("aurora forecast", PreferenceManager.getDefaultSharedPreferences(activity).getString("buzzword_title0", null));
    }

    @Test
    public void wordsOfAnEarlierLongerListAreNotShownAgain() throws Exception {
        Servers.start();
        Context context = RuntimeEnvironment.getApplication();
        // A fetch hours ago stored ten words; the search stand-in now has eight.
        SharedPreferences.Editor earlier = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i < 10; i++) {
            earlier.putString("buzzword_title" + i, "old word " + i)
                    .putString("buzzword_url" + i, "https://search.weltalin.co.jp/search?p=old" + i + "&fr=saloon_krank");
        }
        earlier.putLong("buzzword_api_access_time", System.currentTimeMillis() - 3 * 3600_000L).commit();
        List<BuzzWordResult> published = new CopyOnWriteArrayList<>();
        Disposable subscription = ThemeEventBus.INSTANCE.getThemeSubject().subscribe(published::add);
        // The refresh fetches the words; the next one, within the hour, publishes the stored copy to the panel.
        AddWidgetTest.runQueuedWork(BuzzWordService.class, new Intent(context, BuzzWordService.class));
        AddWidgetTest.runQueuedWork(BuzzWordService.class, new Intent(context, BuzzWordService.class));
        subscription.dispose();

        assertEquals(2, published.size());
        assertEquals(8, published.get(1).getBuzzWords().size());
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(context).getString("buzzword_title9", null));
    }

    private static AppSearchPanel find(View view) {
        if (view instanceof AppSearchPanel) return (AppSearchPanel) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AppSearchPanel found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
