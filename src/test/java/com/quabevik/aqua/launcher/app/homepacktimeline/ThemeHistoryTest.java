package com.quabevik.aqua.launcher.app.homepacktimeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.dao.DownloadFenrevioIdDao;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import servers.Servers;

/**
 * Job 27 (theme history): the history screen lists the themes downloaded on this device (not signed
 * in: the device's download records), with their creator and screenshots from the theme service
 * (stand-in); a theme's share gets a short URL of its page (the short-URL service's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ThemeHistoryTest {

    @Test
    public void historyListsDownloadedThemesWithTheirScreenshots() throws Exception {
        Servers.start();
        // the record a theme download leaves (removed after: the item database outlives the test)
        DownloadFenrevioIdDao downloads = LauncherApplication.getInstance2().getDownloadFenrevioIdDao();
        downloads.add(1002L, false);
        try {
            FenrevioTimelineActivity activity = Robolectric.buildActivity(FenrevioTimelineActivity.class).setup().get();
            for (int i = 0; i < 200 && activity.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.error_view).getVisibility());
            FenrevioItem item = (FenrevioItem) activity.adapter.items.stream().filter(r -> r instanceof FenrevioItem).findFirst().orElse(null);
            assertNotNull(item);
            assertEquals(1002L, item.fenrevioId);
            assertEquals("Starter themes", item.author.getFullName());
            assertEquals(2, item.thumbnailUrls.size());

            // Share: a tap on the theme's share button gets a short URL of its page from the short-URL service
            // (stand-in); the share panel shows it, and it leads to the theme's page.
            View share = share(activity.getWindow().getDecorView(), item);
            int[] at = new int[2];
            share.getLocationInWindow(at);
            assertTrue(share.getWidth() > 0 && share.getHeight() > 0);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long t = SystemClock.uptimeMillis();
                activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                        at[0] + share.getWidth() / 2f, at[1] + share.getHeight() / 2f, 0));
            }
            for (int i = 0; i < 200 && activity.shareView.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String shortUrl = ((TextView) activity.shareView.findViewById(R.id.url_view)).getText().toString();
            assertTrue(shortUrl.startsWith("https://localhost:8088/"));
            HttpURLConnection link = (HttpURLConnection) new URL(shortUrl).openConnection();
            link.setInstanceFollowRedirects(false);
            assertEquals(301, link.getResponseCode());
            assertEquals(LauncherApplication.getInstance().getHomepackbuzzClient().resolveUrl("/fenrevio/1002"), link.getHeaderField("Location"));
        } finally {
            downloads.delete(1002L);
        }
    }

    /** The share button of the item's row. */
    private static View share(View view, FenrevioItem item) {
        if (view.getTag() instanceof FenrevioItem.ActionTag && ((FenrevioItem.ActionTag) view.getTag()).item == item
                && ((FenrevioItem.ActionTag) view.getTag()).action == FenrevioTimelineActivity.ContentsAction.SHARE) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = share(((ViewGroup) view).getChildAt(i), item);
                if (found != null) return found;
            }
        }
        return null;
    }
}
