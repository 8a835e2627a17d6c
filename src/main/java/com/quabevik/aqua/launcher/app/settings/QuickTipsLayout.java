/*
 * Draws grid divider lines over a FixedGridLayout after its children are drawn. dispatchDraw uses
 * the first child, the last child of the first row and the last child overall as anchors. It draws
 * numRows - 1 horizontal lines across the first row's width and numColumns - 1 vertical lines from
 * the first child's top to the last child's bottom. Between lines it shifts the canvas by a step
 * derived from the cell size and the child size.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.view.FixedGridLayout;

public class QuickTipsLayout extends FixedGridLayout {

    public QuickTipsLayout(Context context) {
        this(context, null);
    }

    public QuickTipsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickTipsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Fetched on every draw; its intrinsic height and width give the thickness of the
        // horizontal and vertical lines.
        Drawable divider = getResources().getDrawable(R.drawable.shape_quick_tips_divider);
        int numColumns = getNumColumns();
        int numRows = getNumRows();
        int cellWidth = getCellWidth();
        int cellHeight = getCellHeight();

        View view = getChildAt(0);
        View column = getChildAt(numColumns - 1);
        View row = getChildAt(getChildCount() - 1);

        // With no children, or fewer children than a full first row, there is nothing to anchor
        // lines to, so no dividers are drawn.
        if(view == null || column == null || row == null)
            return;

        // save and restore contain this loop's accumulated translations, so the vertical pass
        // starts from the untranslated canvas.
        canvas.save();
        for(int i = 0; i < numRows - 1; i++) {
            int cl = view.getLeft();
            int ct = view.getTop() - 1;
            int cr = column.getRight();
            int cb = view.getTop() + divider.getIntrinsicHeight();
            divider.setBounds(cl, ct, cr, cb);
            
            // Translations add up across passes; with cellHeight 100 and a child height of 80,
            // each line lands 90 pixels below the previous one.
            canvas.translate(0, cellHeight - (cellHeight - view.getHeight()) / 2);
            divider.draw(canvas);
        }
        canvas.restore();

        canvas.save();
        for(int i = 0; i < numColumns - 1; i++) {
            int cl = view.getLeft();
            int ct = view.getTop();
            int cr = view.getLeft() + divider.getIntrinsicWidth();
            int cb = row.getBottom();
            divider.setBounds(cl, ct, cr, cb);
            
            canvas.translate(cellWidth - (cellWidth - view.getWidth()) / 2, 0);
            divider.draw(canvas);
        }
        canvas.restore();
    }
}
