package com.quabevik.aqua.launcher.view.drag;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.view.FixedGridLayout;
import com.quabevik.aqua.launcher.view.ViewUtils;

/**
 * The placeholder of a drag over a FixedGridLayout inside host: the drag outline as an image, no
 * drop view, and the grid cell under the outline's centre as the insert index.
 */
public class GridPlaceholderProvider implements DropPlaceholderManager.PlaceholderProvider {
    public final FixedGridLayout grid;
    public final View host;
    public int[] offset = new int[2];

    public GridPlaceholderProvider(FixedGridLayout grid, View host) {
        this.grid = grid;
        this.host = host;
    }

    @Override
    public View createPlaceholder(DragOperation dragOperation) {
        Bitmap outlineBitmap = dragOperation.dragView.getOutlineBitmap();
        ImageView outline = new ImageView(host.getContext());
        outline.setImageBitmap(outlineBitmap);
        return outline;
    }

    @Override
    public View createDropView(DragOperation dragOperation) {
        // noop
        return null;
    }

    @Override
    public int getInsertIndex(DragOperation dragOperation, int draggedIndex) {
        DragOutlineView placeholderView = dragOperation.dragView;
        int w = placeholderView.getWidth();
        int h = placeholderView.getHeight();
        // Before the drag outline has been laid out its size is 0, so the outline
        // bitmap's size is used instead.
        if (w <= 0 || h <= 0) {
            Bitmap outlineBitmap = placeholderView.getOutlineBitmap();
            w = outlineBitmap.getWidth();
            h = outlineBitmap.getHeight();
        }

        // place holder CELL index
        int x = dragOperation.targetX + w / 2;
        // The cell is picked at the outline's centre, converted into grid
        // coordinates. For example, targetX 100 with w 80 gives 140, and a grid
        // offset of 20 gives x 120.
        int y = dragOperation.targetY + h / 2;
        ViewUtils.getOffsetInView(grid, host, offset);
        x -= offset[0];
        y -= offset[1];
        return grid.getCellIndex(x, y);
    }
}
