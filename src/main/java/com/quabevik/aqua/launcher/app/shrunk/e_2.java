package com.quabevik.aqua.launcher.app.shrunk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;

import com.quabevik.common.ui.dialog.DialogUtils;

import share.Sharer;

/**
 * App helpers that the shrinker had moved into a kotlin.* library package. Each one stands for a helper the
 * app has under its own name, and calls it.
 */
public final class e_2 implements Sharer {
    /** The LINE sharer of FenrevioTimelineShareView. */
    public e_2() {
    }

    /** Sends the text to LINE's share activity; throws when LINE is not installed. */
    @Override
    public void share(Activity activity, String text, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : activities) {
            if (resolveInfo.activityInfo.packageName.startsWith("jp.naver.line.android")) {
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                activity.startActivityForResult(intent, 0);
                return;
            }
        }
        throw new RuntimeException("LINE is not installed");
    }

    /** Dismisses the dialog; a failure is printed and reported as false. */
    public static boolean safeDismiss(Dialog dialog) {
        return DialogUtils.safeDismiss(dialog);
    }

    /** Shows the dialog; true when it was shown, false when showing failed. */
    public static boolean safeShow(Dialog dialog) {
        return DialogUtils.safeShow(dialog);
    }

    /**
     * The folder a theme is downloaded into (fenrevio.xml and files.zip) and its icons are then read
     * from; one for the app, reused by every download.
     */
    public static File fenrevioDownloadDir(Context context) {
        return new File(context.getFilesDir(), "download_fenrevio");
    }

    /** True when any bit of flag is set in flags. */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }
}
