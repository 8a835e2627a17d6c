package listeners;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import io.reactivex.functions.Consumer;

import jp.co.weltalin.android.kisekae.referral.Flow;
import jp.co.weltalin.android.kisekae.referral.ReferralDialogArgs;
import jp.co.weltalin.android.kisekae.referral.ReferralDialogFragment;

/**
 * Shows the referral (share) dialog for the theme the user just switched to, with the screenshot
 * URL that ReferralCallable found. Runs on the main thread.
 */
public final class ReferralConsumer implements Consumer<String> {
    public final ReferralDialogArgs args;
    /** The job's number in the merged class it came from; only the referral job stands here. */
    public final int kind;

    public ReferralConsumer(ReferralDialogArgs args, int kind) {
        this.args = args;
        this.kind = kind;
    }

    @Override
    public void accept(String imageUrl) {
        FragmentManager fragmentManager = args.getFragmentManager();
        // The answer can come after the activity was stopped; a dialog can't be shown then.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putSerializable("flow", Flow.SWITCH_THEME);
        arguments.putLong("theme_id", args.getSessionId());
        arguments.putString("image_url", imageUrl);
        ReferralDialogFragment dialog = new ReferralDialogFragment();
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, "referral_dialog");
    }
}
