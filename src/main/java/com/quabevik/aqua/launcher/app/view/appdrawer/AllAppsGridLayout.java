/*
 * One app-drawer grid page that also draws drag-and-drop feedback. dispatchDraw paints the folder
 * drop frames first. It then paints the page background, only while the parent PagedView's scale
 * is below 1, and then the children. The drop-cell highlights go last, over the icons.
 * resetDropState fades out all frames and re-expands any icon shrunk as a drop target.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.folder.FolderBackgroundAnimator;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.FixedGridLayout;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.drag.DropCellHighlighter;

public class AllAppsGridLayout extends FixedGridLayout {
    public FolderBackgroundAnimator folderDropDrawer;
    public IconLabelView.IconResizeAnimator iconResizeAnimator;
    public DropCellHighlighter dropDrawer;
    public Drawable background;

    public AllAppsGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        folderDropDrawer = new FolderBackgroundAnimator(this);
        background = context.getResources().getDrawable(R.drawable.all_apps_bg);
        this.dropDrawer = new DropCellHighlighter(this);
    }

    /**
     * Clears the hover feedback that AppsPageListener sets up: the frames, and the one shrunk icon
     * if there is one.
     */
    public void resetDropState() {
        folderDropDrawer.fadeOutAll();
        if (iconResizeAnimator != null) {
            iconResizeAnimator.expandIcon();
            iconResizeAnimator = null;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        folderDropDrawer.drawFrames(canvas);
        // The parent must be a PagedView; the background is drawn only while the page is shown
        // scaled down.
        if (((PagedView) getParent()).getLayoutScale() < 1) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        super.dispatchDraw(canvas);
        dropDrawer.drawCells(canvas);
    }

    public DropCellHighlighter getDropDrawer() {
        return dropDrawer;
    }

    public FolderBackgroundAnimator getFolderDropDrawer() {
        return folderDropDrawer;
    }
}
