package jp.co.weltalin.android.saloon.ybrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.buzzhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 37: voice search goes to the browser; without the browser the dialog's button opens its store page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class YBrowserSearchLauncherTest {

    @Test
    public void voiceSearchHandsOffOrFallsBackToStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        YBrowserSearchLauncher.openSearch(activity, YBrowserVoiceSearch.INSTANCE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ybrowser_voice_search_install_btn).performClick();
        assertEquals("market://details?id=jp.co.weltalin.android.ybrowser&referrer=buzzbrowser_search_"
                + YBrowserVoiceSearch.INSTANCE.getUltSection().getValue(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo browser = new PackageInfo();
        browser.packageName = "jp.co.weltalin.android.ybrowser";
        browser.versionCode = 20541;
        shadowOf(activity.getPackageManager()).installPackage(browser);
        YBrowserSearchLauncher.openSearch(activity, YBrowserVoiceSearch.INSTANCE);
        assertEquals("jp.co.weltalin.android.ybrowser.intent.action.VOICE_SEARCH",
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
