/*
 * Decides when to offer a launcher update and starts background checks. The constructor reads the
 * policy from preferences once, and it may be null. maybeShowPopup goes ahead only when updates
 * are enabled, enough days have passed since the last recorded popup time and the current hour
 * falls in the policy window. It then asks LauncherVersionChecker for the latest version and
 * records the time when a definite result arrives. startCheck runs a task on the io scheduler and
 * delivers its result on the main thread.
 */
package launcher.update;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.room.c0_2;

import app.cookie.CookieRequestCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.quabevik.aqua.launcher.app.update.LauncherVersionChecker;

import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.aqua.launcher.app.LauncherApplication;

import io.reactivex.internal.operators.single.SingleCreate;

import java.util.Calendar;

public class LauncherUpdateChecker {
    public LauncherUpdatePolicy policy;
	public final Context context;
    public CookieRequestCallback checkTask;

    public LauncherUpdateChecker(Context context) {
        this.context = context;
        this.policy = LauncherUpdatePolicy.load(context);
    }
    
    public final void maybeShowPopup(final long timeMillis) {
        if (policy == null)
			return;
		
		if (!policy.updateStatus)
            return;

        long lastShownPopupTime = LauncherUpdatePrefs.lastShownPopupTime.getValue(context);

        // With an interval of 3 days and a last popup time T, the check runs only once timeMillis
        // exceeds T plus 3 × 86,400,000 ms.
        if (timeMillis > lastShownPopupTime + policy.popupShowingIntervalDay * DateUtils.DAY_IN_MILLIS) {
			boolean inTimeRange = false;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            long hour = calendar.get(Calendar.HOUR_OF_DAY);
            // A start hour after the end hour means the window wraps past midnight
            if (policy.popupStartTime <= policy.popupEndTime) {
                // The end hour is exclusive: with 9 and 18, hour 18 fails, and equal start and end
                // hours match no hour at all.
                inTimeRange = policy.popupStartTime <= hour && policy.popupEndTime > hour;
            } else {
                // With 22 and 6, hours 23 and 3 pass while hour 10 fails.
                inTimeRange = policy.popupStartTime <= hour || policy.popupEndTime > hour;
            }

			if (!inTimeRange)
				return;

			LauncherVersionChecker.OnCheckCompleteListener listener = new LauncherVersionChecker.OnCheckCompleteListener() {
				@Override
				public void onNewVersionDetected(int versionCode, String versionName, String downloadURL) {
					// The time is saved only on a definite answer. onCheckFailed leaves it unchanged, so
					// the next call tries again.
					LauncherUpdatePrefs.lastShownPopupTime.setValue(context, timeMillis);
					boolean forced = policy.forcibly;
					LauncherApplication.getInstance().showUpdateDialog(context, forced);
				}

				@Override
				public void onCheckFailed(Throwable cause) {
				}

				@Override
				public void onCheckCompleteButSame() {
					LauncherUpdatePrefs.lastShownPopupTime.setValue(context, timeMillis);
				}
			};
			LauncherVersionChecker checker = new LauncherVersionChecker(context, listener);
			checker.startCheckLastestVersion(true);
        }
    }
	
    public final void startCheck(final TaskHost host) {
        // While the current task's optOut flag is true, repeat calls return without starting
        // another task; setting the flag right after creating the task enforces this.
        if (checkTask == null || !checkTask.optOut) {
            checkTask = new CookieRequestCallback(context, host);
            checkTask.optOut = true;
            ActionDispatcher source = new ActionDispatcher(checkTask, 13);
            checkTask.subscription = new SingleCreate<>(source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new androidx.room.c_2(checkTask, 18), new c0_2(checkTask, 14));
        }
    }
}
