/*
 * Helpers for the fetch path: notifyFailure posts an ExperimentLoadTask for a listener to the main
 * thread, and getAppVersion reads the app's version name.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.List;

public final class ExperimentUtils {

    public static void notifyFailure(final com.quabevik.aqua.launcher.miffy.ExperimentConfig listener, final List<String> experimentIds) {
        // A null listener means no follow-up task is posted.
        if (listener == null) {
            return;
        }
        // The task runs on the main thread, whatever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ExperimentLoadTask(listener, experimentIds));
    }

    @NonNull
    public static String getAppVersion(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays empty when the package lookup fails.
        String appVersion = "";
        try {
            PackageInfo packageInfo
                    = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }
}
