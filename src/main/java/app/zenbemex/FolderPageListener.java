/*
 * Hides and then reveals the pending item while a PagedView scrolls. On the first scroll callback
 * that finds the view tagged with the item, it shrinks that view to zero scale. When paging stops,
 * the listener removes itself, animates the item back in with no delay and refreshes the folder
 * layout at the pending position.
 */
package app.zenbemex;

import android.view.View;

import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.view.PagedView;

public class FolderPageListener implements PagedView.OnPagedViewListener {

    /**
     * Set once the tagged view has been shrunk, so later scroll callbacks leave its scale alone.
     */
    public boolean animated = false;

    @Override
    public void onPagingStarted(PagedView pagedView) {

    }

    @Override
    public void onPagingStopped(PagedView pagedView) {
        // Unregisters first, so the reveal runs once for each registration even if paging starts
        // and stops again.
        this.pagedView.listeners.remove(this);

        View view = this.owner.folderDetailView.topArea.findViewWithTag(this.owner.item);
        if (view != null) {
            this.owner.folderDetailView.animateItemIn(view, this.owner.item, 0L);
            this.owner.folderDetailView.updateLayout(false, this.owner.position, false);
        }

    }


    @Override
    public void onPageCountChanged(PagedView pagedView, int pageCount) {

    }
    public final FolderDetailView.PendingScroll owner;
    public final PagedView pagedView;

    public FolderPageListener(FolderDetailView.PendingScroll pendingScroll, PagedView pagedView) {
        this.owner = pendingScroll;
        this.pagedView = pagedView;
    }

    @Override
    public void onScrolled(PagedView pagedView, int scrollX, int scrollY) {
        // hide the tagged item once while scrolling
        if (!this.animated) {
            View view = this.owner.folderDetailView.topArea.findViewWithTag(this.owner.item);
            if (view != null) {
                view.setScaleX(0.0f);
                view.setScaleY(0.0f);
                this.animated = true;
            }
        }
    }

}
