package androidx.room;

import android.app.job.JobParameters;
import android.content.Context;

import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import app.cache.SequentialWorkExecuter;
import app.fenrevio.icons.IconManager;
import app.infobadge.InfoBadgeManager;
import app.infobadge.InfoBadgeUpdater;
import v5.EditFolderLogger;
import web.HomepackWebView;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The first constructor argument is stored in c and the second in b, the reverse of what the field
 * names suggest.
 */
public final class x_2 implements Runnable {
    public final Object c;
    public final Object b;
    public final int a;

    public x_2(Object first, Object second, int kind) {
        this.a = kind;
        this.c = first;
        this.b = second;
    }

    // Runs the deferred task selected by the kind given at construction.
    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                ((y_2) this.c).a.a((String) this.b, Collections.emptyList());
                return;
            case 1:
                HomepackWebView webView = (HomepackWebView) this.c;
                String url = (String) this.b;
                // The client is bound before loading so that this load goes through it.
                webView.client.bind(webView);
                webView.loadUrl(url);
                return;
            case 2:
                InfoBadgeManager infoBadgeManager = (InfoBadgeManager) this.c;
                Map badgeUpdaters = (Map) this.b;
                // Disabled updaters are skipped. Each enabled one is asked for fresh badge info.
                for (InfoBadgeUpdater updater : (Collection<InfoBadgeUpdater>) badgeUpdaters.values()) {
                    if (updater.isEnabled()) {
                        infoBadgeManager.updateBadge(updater, updater.getBadgeInfo());
                    }
                }
                return;
            case 3:
                ((IconManager.LoadCallback) this.c).onSuccess(this.b);
                return;
            case 4:
                ((IconManager.LoadCallback) this.c).onError((Throwable) this.b);
                return;
            case 5:
                EditFolderLogger editFolderLogger = (EditFolderLogger) this.c;
                AllAppsNewView allAppsNewView = (AllAppsNewView) this.b;
                Context context = allAppsNewView.getContext();
                editFolderLogger.log(context);
                return;
            case 6:
                SequentialWorkExecuter sequentialWorkExecuter = (SequentialWorkExecuter) this.c;
                SequentialWorkExecuter.WorkState workState = (SequentialWorkExecuter.WorkState) this.b;
                // The flag is cleared before the listener runs, so the listener sees the executor
                // as idle.
                sequentialWorkExecuter.executing = false;
                SequentialWorkExecuter.WorkListener workListener = sequentialWorkExecuter.workListener;
                if (workListener != null) {
                    workListener.onComplete(workState);
                    return;
                }
                return;
            case 7:
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.c;
                JobParameters jobParameters = (JobParameters) this.b;
                // Passing false tells JobScheduler not to reschedule this job.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            case 8:
                mc.o_2 componentSet = (mc.o_2) this.c;
                id.b_2 provider = (id.b_2) this.b;
                // While b is null, the provider itself is queued in a. Once b exists, the provider
                // is resolved immediately and its value is added.
                synchronized (componentSet) {
                    if (componentSet.b == null) {
                        componentSet.a.add(provider);
                    } else {
                        componentSet.b.add(provider.get());
                    }
                }
                return;
            default:
                wc.b_2 reportQueue = (wc.b_2) this.c;
                CountDownLatch countDownLatch = (CountDownLatch) this.b;
                m9.e_2<CrashlyticsReport> transport = reportQueue.g;
                Priority priority = Priority.HIGHEST;
                // Only this transport type can yield a context, so any other type is rejected with
                // IllegalArgumentException.
                if (!(transport instanceof p9.s_2)) {
                    throw new IllegalArgumentException("Expected instance of TransportImpl.");
                }
                p9.q_2 transportContext = ((p9.s_2) transport).a.e(priority);
                p9.u_2.a().d.a(transportContext, 1);
                // The latch is released only after scheduling, so a waiting thread resumes once
                // the work is queued.
                countDownLatch.countDown();
                return;
        }
    }
}
