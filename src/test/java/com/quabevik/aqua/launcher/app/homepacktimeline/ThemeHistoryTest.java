package com.quabevik.aqua.launcher.app.homepacktimeline;

import static com.quabevik.aqua.launcher.app.ApplyThemeTest.tapRow;
import static com.quabevik.aqua.launcher.app.view.uploadwallpaper.SimpleThemeCreatorTest.drag;
import static launcher.AddWidgetTest.frames;
import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.settings.SettingsMainActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.dao.DownloadFenrevioIdDao;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.settings.row.TitleSummaryItem;
import servers.Servers;

/**
 * Theme history: the history screen lists the themes downloaded on this device (not signed
 * in: the device's download records), with their creator and screenshots from the theme service
 * (stand-in); a row's "theme page" opens that theme's page; a theme's share gets a short URL of its page (the
 * short-URL service's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ThemeHistoryTest {

    /**
     * From the settings' history row: the user scrolls past the first theme and back, and a tap on its (loaded again)
     * screenshot opens the theme's detail view; its close and share buttons are tapped.
     */
    @Test
    public void screenshotOpensTheThemesDetailView() throws Exception {
        Servers.start();
        DownloadFenrevioIdDao downloads = LauncherApplication.getInstance2().getDownloadFenrevioIdDao();
        downloads.add(1001L, false);
        downloads.add(1002L, false);
        try {
            SettingsMainActivity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
            ListView rows = settings.getListView();
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (rows.getAdapter().getItem(i) instanceof TitleSummaryItem && settings.getString(R.string.download_fenrevio_settings_title)
                        .equals(String.valueOf(((TitleSummaryItem) rows.getAdapter().getItem(i)).getTitle()))) tapRow(rows, i);
            }
            FenrevioTimelineActivity activity = Robolectric.buildActivity(FenrevioTimelineActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            ListView list = activity.fenrevioList;
            BooleanSupplier shown = () -> list.getChildCount() > 0 && list.getFirstVisiblePosition() == 0
                    && ((ViewGroup) list.getChildAt(0).findViewById(R.id.screenshot_container)).getChildAt(0).getVisibility() == View.VISIBLE;
            waitFor(shown);
            for (int dy : new int[] {-300, -300, 300, 300}) drag(list, dy);
            waitFor(shown);
            View screenshot = ((ViewGroup) list.getChildAt(0).findViewById(R.id.screenshot_container)).getChildAt(0);
            tap(screenshot);
            frames(list, 400);
            assertEquals(View.VISIBLE, activity.detailView.getVisibility());
            // its close closes it; the screenshot opens it again, with the row's pages once
            tap(activity.detailView.closeButton);
            frames(list, 800);
            assertEquals(View.INVISIBLE, activity.detailView.getVisibility());
            tap(screenshot);
            frames(list, 400);
            assertEquals(View.VISIBLE, activity.detailView.getVisibility());
            assertEquals(((ViewGroup) screenshot.getParent()).getChildCount(), activity.detailView.screenshotContainer.getChildCount());
            // its share shows the share panel with a short URL of the theme's page (stand-in)
            tap(activity.detailView.shareButton);
            waitFor(() -> activity.shareView.getVisibility() == View.VISIBLE);
            assertTrue(((TextView) activity.shareView.findViewById(R.id.url_view)).getText().toString().startsWith("https://localhost:8088/"));
        } finally {
            downloads.delete(1001L);
            downloads.delete(1002L);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.error_view).getVisibility());
            FenrevioItem item = (FenrevioItem) activity.adapter.items.stream().filter(r -> r instanceof FenrevioItem).findFirst().orElse(null);
            assertNotNull(item);
            assertEquals(1002L, item.fenrevioId);
            assertEquals("Starter themes", item.author.getFullName());
            assertEquals(2, item.thumbnailUrls.size());
            // the row's "theme page" opens the theme's page on the theme service
            View row = null;
            for (int i = 0; row == null; i++) if (activity.fenrevioList.getChildAt(i).getTag() == item) row = activity.fenrevioList.getChildAt(i);
            tap(row.findViewById(R.id.fenrevio_detail));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(HomepackbuzzActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("/fenrevio/1002", page.getDataString());

            // Share: a tap on the theme's share button gets a short URL of its page from the short-URL service
            // (stand-in); the share panel shows it, and it leads to the theme's page.
            // the share button lies under the row's screenshots: the list is scrolled until it shows
            View share = row.findViewById(R.id.share_fenrevio);
            int[] at = new int[2], list = new int[2];
            share.getLocationInWindow(at);
            activity.fenrevioList.getLocationInWindow(list);
            activity.fenrevioList.scrollListBy(Math.max(0, at[1] + share.getHeight() - list[1] - activity.fenrevioList.getHeight()));
            shadowOf(Looper.getMainLooper()).idle();
            tap(share);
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
            // a character typed past the message's 144 bytes is dropped; the copy holds the message and the URL
            activity.shareView.messageInput.setText("x".repeat(144));
            activity.shareView.messageInput.append("y");
            tap(activity.shareView.clipboardButton);
            assertEquals("x".repeat(144) + "\n" + shortUrl,
                    activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
            // a share to an app that is not installed says so
            tap(activity.shareView.twitterButton);
            assertEquals(activity.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        } finally {
            downloads.delete(1002L);
        }
    }
}
