package app.dorriza;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;

import update.UpdateChecker;

public class FenrevioCallback implements UpdateChecker.UpdatePopupListener {
    public final Context context;

    /**
     * The activity argument is not kept; only the context is stored.
     */
    public FenrevioCallback(HomepackbuzzActivity activity, Context context) {
        this.context = context;
    }

    /**
     * Completion always shows the update dialog; errors and cancels are ignored.
     */
    public void onComplete(int majorVersion, String granted) {
        LauncherApplication.getInstance2().showUpdateDialog(context, false);
    }

    public void onError(Throwable error) {
    }

    public void onCancel() {
    }
}
