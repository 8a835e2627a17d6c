package launchhistory;

import android.content.Context;

import com.quabevik.appwidget.view.ActionRunnable;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.common.util.ThreadPoolManager;

/**
 * Records one launch of an app item: its launch count, last launch time and execution stats are
 * saved off the main thread (ActionRunnable case 3). Other item types, or a context that is not
 * the home activity, record nothing.
 */
public final class LaunchHistoryRecorder {

    public void record(Context context, AbsItem item) {
        if (item instanceof ApplicationItem && context instanceof HomeActivity) {
            ThreadPoolManager.getGeneralExecutor().execute(new ActionRunnable(item, context, 3));
        }
    }
}
