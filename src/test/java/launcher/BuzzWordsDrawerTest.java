package launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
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

/**
 * Job 36: within the hour slot of the last fetch, BuzzWordService rebuilds the trending words from
 * its stored copy and publishes them; the app drawer's search panel, opened from the drawer's search bar, shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class BuzzWordsDrawerTest {

    @Test
    public void storedWordsReachDrawerSearchPanel() throws Exception {
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("buzzword_api_access_time", System.currentTimeMillis())
                .putString("buzzword_title0", "aurora")
                .putString("buzzword_url0", "https://search.example/search?p=aurora&fr=saloon_krank").commit();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 30_000; !(activity.isDesktopLoaded() && LauncherApplication.getInstance().getAllApps() != null) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The drawer's search, opened by taps: the drawer button, then the search bar's text.
        activity.workspaceView.appDrawerButton.performClick();
        activity.findViewById(R.id.search_text_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppSearchPanel panel = find(activity.getWindow().getDecorView());
        assertEquals(View.VISIBLE, panel.getVisibility());

        Robolectric.buildService(BuzzWordService.class).create().get().onHandleWork(new Intent());
        View module = panel.findViewById(R.id.buzzword_module);
        for (long end = System.currentTimeMillis() + 10_000; module.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BuzzWordAdapter adapter = (BuzzWordAdapter) ((RecyclerView) panel.findViewById(R.id.buzzword_list)).getAdapter();
        assertEquals(View.VISIBLE, module.getVisibility());
        assertEquals("aurora", adapter.getItems().get(0).getTitle());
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
