/*
 * Runs when a DelayedMessageHandler times out during a drag over the app drawer, and applies the
 * hover position saved in AllAppsView. Over a gap, and with no page change pending, the adapter's
 * insertedItemIndex is set to that index and the drop cell is shown after a refresh. Over an item
 * with a tag, it gives a haptic click, frames the icon for a folder drop and shrinks the icon if
 * it is not a folder. Every other case resets the page's drop feedback.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.graphics.Rect;

import app.ads.AppUtils2;
import app.folder.FolderBackgroundAnimator;

import com.quabevik.aqua.launcher.app.DelayedMessageHandler;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.ViewUtils;

public final class AppsPageListener implements DelayedMessageHandler.OnTimeoutListener {
    public final AllAppsView appsView;

    public AppsPageListener(AllAppsView appsView) {
        this.appsView = appsView;
    }

    @Override
    public final void onTimeout(DelayedMessageHandler handler) {
        AllAppsView.DropPosition dropState = this.appsView.dropPosition;
        boolean dropDone = false;

        AllAppsView allAppsView = this.appsView;

        int dropOverIndex = dropState.index;
        // dropIndex is recorded whichever branch runs.
        allAppsView.dropIndex = dropOverIndex;

        if (!dropState.overItem && !allAppsView.pageChangePending) {
            allAppsView.pageAdapter.insertedItemIndex = dropOverIndex;
            allAppsView.notifyDataChanged();

            AllAppsGridLayout allAppsGridLayout = (AllAppsGridLayout) allAppsView.getCurrentView();
            IconLabelView iconLabelView = (IconLabelView) allAppsGridLayout.getChildAt(allAppsView.dropIndex);
            // Posted, so it runs on a later turn of the UI thread, after notifyDataChanged has
            // changed the grid.
            allAppsGridLayout.post(() -> allAppsView.showDropCell(iconLabelView, allAppsGridLayout));
        } else if (dropState.overItem) {
            AllAppsGridLayout allAppsGridLayout = (AllAppsGridLayout) allAppsView.getCurrentView();
            IconLabelView overedIconLabelView = (IconLabelView) allAppsGridLayout.getChildAt(dropOverIndex);
            AppUtils2.hapticClick(overedIconLabelView);
            AbsItem overedItem = (AbsItem) overedIconLabelView.getTag();

            // An item view without a tag leaves dropDone false, so its feedback is reset at the
            // end.
            if (overedItem != null) {
                dropDone = true;

                allAppsView.prepareFolderDrop();
                // The frame is the icon's bounds moved into grid coordinates and grown by 5 px on
                // each side. Example: the view at (100,200) with icon bounds (10,8,58,56) gives
                // (110,208,158,256), then (105,203,163,261) after the inset.
                Rect bounds = new Rect();
                int[] onLocation = new int[2];
                ViewUtils.getOffsetInView(overedIconLabelView, allAppsGridLayout, onLocation);

                bounds.left = onLocation[0];
                bounds.top = onLocation[1];

                FolderBackgroundAnimator dropDrawer = allAppsGridLayout.getFolderDropDrawer();
                Rect iconBounds = overedIconLabelView.getIconBounds();
                bounds.left += iconBounds.left;
                bounds.top += iconBounds.top;
                bounds.right = bounds.left + iconBounds.width();
                bounds.bottom = bounds.top + iconBounds.height();
                bounds.inset(-5, -5);
                dropDrawer.showFrame(bounds);

                // Folders are not shrunk. Any icon shrunk earlier is expanded first, so at most
                // one icon stays shrunk.
                if (!(overedIconLabelView.getTag() instanceof Folder)) {
                    if (allAppsGridLayout.iconResizeAnimator != null) {
                        allAppsGridLayout.iconResizeAnimator.expandIcon();
                        allAppsGridLayout.iconResizeAnimator = null;
                    }

                    allAppsGridLayout.iconResizeAnimator = overedIconLabelView.getIconResizeAnimator();
                    allAppsGridLayout.iconResizeAnimator.shrinkIcon();
                }
            }
        }

        // This also runs after the gap branch, clearing a frame or shrunk icon left from an
        // earlier hover.
        if (!dropDone) {
            ((AllAppsGridLayout) this.appsView.getCurrentView()).resetDropState();
        }
    }
}
