/*
 * Starts a referral lookup. run builds the dialog arguments from the referral id, the activity's
 * fragment manager, the application's web API and a cookie store for the activity. It runs
 * ReferralCallable on the RxJava io scheduler and hands its result to ReferralConsumer on the
 * Android main thread, sending any error to ErrorLogger.
 */
package app.dorriza;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.common.util.PrefsHelper;

import app.data.CookieStore;
import jp.co.weltalin.android.kisekae.referral.ReferralDialogArgs;
import listeners.ReferralConsumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.infobadge.ReferralCallable;

public final class ReferralRunnable implements Runnable {

    public final HomepackbuzzActivity activity;
    public final long referralId;

    public ReferralRunnable(HomepackbuzzActivity activity, long referralId) {
        this.activity = activity;
        this.referralId = referralId;
    }

    @Override
    public final void run() {
        HomepackbuzzActivity activity = this.activity;

        long referralId = this.referralId;
        PrefsHelper.BoolKey isEnteredKey = HomepackbuzzActivity.IS_ENTERED_KEY;
        ReferralDialogArgs args = new ReferralDialogArgs(referralId, androidx.room.e_2.I, activity.getSupportFragmentManager(),
          LauncherApplication.getInstance2().getHomepackbuzzClient().getApi(), new CookieStore(activity));

        ReferralCallable callable = new ReferralCallable(args, 5);
        // As a Maybe, a null result from the callable completes empty, so the consumer is not
        // called.
        new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new ReferralConsumer(args, 15), logging.ErrorLogger::log);
    }
}
