package app.homemenu;

import kotlin.jvm.internal.Intrinsics;

import app.function.ThrowingRunnable;

import com.quabevik.aqua.launcher.app.view.homemenu.ServiceNoticePanelView;

/**
 * Removes the notice at the given position from the panel's adapter list. The position must lie
 * within the list, or remove throws IndexOutOfBoundsException.
 */
public final class RemoveNoticeTask implements ThrowingRunnable {
    public final ServiceNoticePanelView panel;

    public final int position;

    public RemoveNoticeTask(ServiceNoticePanelView serviceNoticePanelView, int position) {
        this.panel = serviceNoticePanelView;
        this.position = position;
    }

    @Override
    public final void run() {
        ServiceNoticePanelView serviceNoticePanelView = this.panel;
        Intrinsics.checkNotNullParameter(serviceNoticePanelView, "this$0");
        ServiceNoticeAdapter serviceNoticeAdapter = serviceNoticePanelView.noticeAdapter;
        serviceNoticeAdapter.getNotices().remove(this.position);
        serviceNoticeAdapter.notifyItemRangeRemoved(this.position, 1);
    }
}
