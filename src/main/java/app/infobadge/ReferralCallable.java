package app.infobadge;

import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioTimelineScreenshotResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.weltalin.android.kisekae.referral.ReferralDialogArgs;

/**
 * Finds the picture for the referral dialog of the theme in the args: the URL of its first
 * screenshot. Answers null (the Maybe stays empty, no dialog) when the user chose "don't show again"
 * or the theme has no screenshot. Runs on a worker thread (it asks the theme service).
 */
public final class ReferralCallable implements Callable<String> {
    public final ReferralDialogArgs args;
    /** The job's number in the merged class it came from; only the referral job stands here. */
    public final int kind;

    public ReferralCallable(ReferralDialogArgs args, int kind) {
        this.args = args;
        this.kind = kind;
    }

    @Override
    public String call() {
        if (Boolean.TRUE.equals(LauncherPrefsKeys.NoticePrefs.suppressReferralDialog.getValue(LauncherApplication.getInstance2()))) {
            return null;
        }
        DetailedFenrevioListResponse details = args.getHomepackbuzzClientApi()
                .getDetailedFenrevio(Collections.singletonList(args.getSessionId()), "screenshots");
        if (details == null || details.isEmpty()) {
            return null;
        }
        DetailedFenrevioResponse detail = details.get(0);
        List<FenrevioTimelineScreenshotResponse> screenshots = detail.getScreenshots();
        return screenshots == null || screenshots.isEmpty() ? null : screenshots.get(0).getUrl();
    }
}
