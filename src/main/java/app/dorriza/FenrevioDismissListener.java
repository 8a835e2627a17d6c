/*
 * Dismiss listener that closes the given activity whenever the dialog it is attached to is
 * dismissed.
 */
package app.dorriza;

import android.app.Activity;
import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.common.util.PrefsHelper;

public final class FenrevioDismissListener implements DialogInterface.OnDismissListener {

    public final HomepackbuzzActivity activity;

    public FenrevioDismissListener(HomepackbuzzActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface di) {
        Activity activity = this.activity;

        PrefsHelper.BoolKey isEnteredKey = HomepackbuzzActivity.IS_ENTERED_KEY;

        // Closing the activity is the whole effect; nothing is stored on dismissal.
        activity.finish();
    }
}
