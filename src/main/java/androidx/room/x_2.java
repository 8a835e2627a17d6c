/*
 * Runs one of several small deferred actions chosen by the kind given at construction, casting the
 * two untyped arguments differently in each branch. The kinds load a URL in a web view, refresh
 * info badges, deliver an icon result or error to a callback, and finish a sequential work item.
 * Any other kind marks a scheduled job as finished.
 */
package androidx.room;

import android.app.job.JobParameters;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import app.cache.SequentialWorkExecuter;
import app.fenrevio.icons.IconManager;
import app.infobadge.InfoBadgeManager;
import app.infobadge.InfoBadgeUpdater;
import app.deviceid.HomepackbuzzWebView;

import java.util.Collection;
import java.util.Map;

/**
 * Kind 5 (folder-edit logging, which nothing posts, with classes found nowhere) and
 * the merged Room query-interceptor, Firebase component and Crashlytics steps (libraries' own) are
 * left out.
 */
public final class x_2 implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public x_2(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // Runs the deferred task selected by the kind given at construction.
    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                // Kind 1 installs the view's own client before loading, so the load's callbacks go
                // to that client.
                HomepackbuzzWebView webView = (HomepackbuzzWebView) this.first;
                String url = (String) this.second;
                webView.setWebViewClient(webView.homepackbuzzWebViewClient);
                webView.loadUrl(url);
                return;
            case 2:
                InfoBadgeManager infoBadgeManager = (InfoBadgeManager) this.first;
                Map badgeUpdaters = (Map) this.second;
                // Only enabled updaters among the map's values push their badge info. Disabled
                // ones are skipped.
                for (InfoBadgeUpdater updater : (Collection<InfoBadgeUpdater>) badgeUpdaters.values()) {
                    if (updater.isEnabled()) {
                        infoBadgeManager.updateBadge(updater, updater.getBadgeInfo());
                    }
                }
                return;
            case 3:
                ((IconManager.LoadCallback) this.first).onSuccess(this.second);
                return;
            case 4:
                ((IconManager.LoadCallback) this.first).onError((Throwable) this.second);
                return;
            case 6:
                SequentialWorkExecuter sequentialWorkExecuter = (SequentialWorkExecuter) this.first;
                SequentialWorkExecuter.WorkState workState = (SequentialWorkExecuter.WorkState) this.second;
                // The executing flag is cleared before the listener is notified, so the executor
                // is already idle when onComplete runs. With no listener, the task simply ends.
                sequentialWorkExecuter.executing = false;
                SequentialWorkExecuter.WorkListener workListener = sequentialWorkExecuter.workListener;
                if (workListener != null) {
                    workListener.onComplete(workState);
                    return;
                }
                return;
            default:
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.first;
                JobParameters jobParameters = (JobParameters) this.second;
                // Passing false reports the job as finished without asking the scheduler to
                // reschedule it.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
        }
    }
}
