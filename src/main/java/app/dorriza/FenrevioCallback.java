/*
 * Reacts to a launcher version check: a newer version makes the application show its update dialog
 * for the stored context, with false as the flag. The version code, name and download URL are not
 * passed on.
 */
package app.dorriza;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;

import com.quabevik.aqua.launcher.app.update.LauncherVersionChecker;

public class FenrevioCallback implements LauncherVersionChecker.OnCheckCompleteListener {
    public final Context context;

    /**
     * Only the context is kept.
     */
    public FenrevioCallback(HomepackbuzzActivity activity, Context context) {
        this.context = context;
    }

    /**
     * A newer version shows the update dialog; a failed check or the same version is ignored.
     */
    @Override
    public void onNewVersionDetected(int versionCode, String versionName, String downloadURL) {
        LauncherApplication.getInstance2().showUpdateDialog(context, false);
    }

    @Override
    public void onCheckFailed(Throwable cause) {
    }

    @Override
    public void onCheckCompleteButSame() {
    }
}
