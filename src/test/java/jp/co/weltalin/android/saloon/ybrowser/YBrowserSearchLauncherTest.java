/*
 * Drives the voice-search hand-off through three cases by changing which browser package the
 * shadow package manager reports: none, an old version, then a new enough one. The first two raise
 * a dialog whose button starts a store-page intent with a referrer, and the third starts the
 * browser's voice-search action directly. Each case reads the activity's next started intent, so
 * the cases must run in this order on one activity.
 */
package jp.co.weltalin.android.saloon.ybrowser;

import static launcher.AddWidgetTest.findText;
import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.buzzhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Voice search goes to the browser; without the browser, or with one too old, the dialog's button opens its store page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class YBrowserSearchLauncherTest {

    @Test
    public void voiceSearchHandsOffOrFallsBackToStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With no browser package installed yet, opening the search shows the install dialog
        // instead of starting anything.
        YBrowserSearchLauncher.openSearch(activity, YBrowserVoiceSearch.INSTANCE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        tap(dialog.findViewById(R.id.ybrowser_voice_search_install_btn));
        // The referrer ends with the search's section value, so the expected string is built from
        // the same value.
        assertEquals("market://details?id=jp.co.weltalin.android.ybrowser&referrer=buzzbrowser_search_"
                + YBrowserVoiceSearch.INSTANCE.getUltSection().getValue(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // A browser older than voice search: the update dialog's button opens its store page.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "jp.co.weltalin.android.ybrowser";
        // 20540 gets the update dialog while 20541 below starts the search, so the accepted
        // minimum lies between them.
        browser.versionCode = 20540;
        shadowOf(activity.getPackageManager()).installPackage(browser);
        YBrowserSearchLauncher.openSearch(activity, YBrowserVoiceSearch.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Update"));
        assertEquals("market://details?id=jp.co.weltalin.android.ybrowser&referrer=buzzbrowser_search_voice",
                shadowOf(activity).getNextStartedActivity().getDataString());

        browser.versionCode = 20541;
        shadowOf(activity.getPackageManager()).installPackage(browser);
        YBrowserSearchLauncher.openSearch(activity, YBrowserVoiceSearch.INSTANCE);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.weltalin.android.ybrowser.intent.action.VOICE_SEARCH", search.getAction());
        // the extras are in the intent when it starts
        assertEquals("voice_search", search.getStringExtra("from_buzz"));
        // The getter's default is 0, so reading -1 shows the extra really was put in the intent.
        assertEquals(-1L, search.getLongExtra("buzz_theme_id", 0L));
    }
}
