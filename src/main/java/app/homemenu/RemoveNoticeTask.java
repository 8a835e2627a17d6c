package app.homemenu;

import kotlin.jvm.internal.Intrinsics;

import app.function.ThrowingRunnable;

import com.quabevik.aqua.launcher.app.view.homemenu.ServiceNoticePanelView;

import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.ServiceNotice;

/**
 * Removes the given notice from the panel's adapter list, at the position it has when this runs
 * (earlier removals may have moved it). A notice no longer in the list, say closed twice, is left.
 */
public final class RemoveNoticeTask implements ThrowingRunnable {
    public final ServiceNoticePanelView panel;

    public final ServiceNotice notice;

    public RemoveNoticeTask(ServiceNoticePanelView serviceNoticePanelView, ServiceNotice notice) {
        this.panel = serviceNoticePanelView;
        this.notice = notice;
    }

    @Override
    public final void run() {
        ServiceNoticePanelView serviceNoticePanelView = this.panel;
        Intrinsics.checkNotNullParameter(serviceNoticePanelView, "this$0");
        ServiceNoticeAdapter serviceNoticeAdapter = serviceNoticePanelView.noticeAdapter;
        int position = serviceNoticeAdapter.getNotices().indexOf(this.notice);
        if (position < 0) return;
        serviceNoticeAdapter.getNotices().remove(position);
        serviceNoticeAdapter.notifyItemRangeRemoved(position, 1);
    }
}
