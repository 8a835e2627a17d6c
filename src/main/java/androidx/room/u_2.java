/*
 * Runs one of two deferred jobs picked by an integer selector and three untyped arguments.
 * Selector 2 shows a drop-target frame in a drag recycler view and animates a non-folder icon. Any
 * other selector runs one phased work step and then signals its SequentialWorkExecuter.
 */
package androidx.room;

import app.cache.SequentialWorkExecuter;

import android.graphics.Rect;

import app.folder.FolderBackgroundAnimator;

import com.quabevik.aqua.launcher.app.view.appdrawer.DropDragAppRecyclerView;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.view.IconLabelView;



/**
 * Same type-dispatch pattern as t_2, but with three arguments. Type 2 has its own case, and
 * everything else goes to the work-executor branch (3). Type 1 (an upload-failure step that
 * nothing posts, with classes found nowhere), Room's query-interceptor step (0) and RunOnUISync's
 * own work lambda are left out.
 */
public final class u_2 implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The selector comes last, after the three case-specific objects.
     */
    public u_2(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 2:
                DropDragAppRecyclerView dropDragAppRecyclerView = (DropDragAppRecyclerView) this.first;
                Rect rect = (Rect) this.second;
                IconLabelView iconLabelView = (IconLabelView) this.third;
                // The hover drawer may be absent; the frame is shown only when it exists.
                FolderBackgroundAnimator folderBackgroundAnimator = dropDragAppRecyclerView.getFolderHoverDrawer();
                if (folderBackgroundAnimator != null) {
                    folderBackgroundAnimator.showFrame(rect);
                }
                // Folder icons skip the resize animation; other icons are expanded, registered as
                // the view's icon callback and then shrunk, in that order.
                if (!(iconLabelView.getTag() instanceof Folder)) {
                    IconLabelView.IconResizeAnimator iconResizeAnimator = iconLabelView.getIconResizeAnimator();
                    iconResizeAnimator.expandIcon();
                    dropDragAppRecyclerView.setIconCallback(iconResizeAnimator);
                    iconResizeAnimator.shrinkIcon();
                }
                return;
            default:
                SequentialWorkExecuter sequentialWorkExecuter = (SequentialWorkExecuter) this.first;
                SequentialWorkExecuter.PhasedWork phasedWork = (SequentialWorkExecuter.PhasedWork) this.second;
                SequentialWorkExecuter.WorkState workState = (SequentialWorkExecuter.WorkState) this.third;
                // Signals only after the step returns; if execute throws, signal is not reached.
                phasedWork.execute(workState);
                sequentialWorkExecuter.signal();
                return;
        }
    }
}
