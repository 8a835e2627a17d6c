/*
 * Draws divider lines between the cells of a fixed grid, on top of the children that
 * super.dispatchDraw has already drawn. Each loop moves the canvas one cell further before it
 * draws, so dividers fall only on inner cell boundaries, and save/restore undo the translation
 * that builds up.
 */
package com.quabevik.aqua.launcher.app.iconedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.FixedGridLayout;

public class IconGridLayout extends FixedGridLayout {

    public IconGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        Drawable divider = getResources().getDrawable(R.drawable.recommend_icon_grid_divider);

        int columns = getNumColumns();
        int rows = getNumRows();
        int width = getCellWidth();
        int height = getCellHeight();

        canvas.save();
        // With 3 columns this runs twice and draws at x = width and x = 2 * width. The outer edges
        // get no divider, and a single column draws nothing.
        for (int i = 0; i < columns - 1; i++) {
            divider.setBounds(0, 0, divider.getIntrinsicWidth(), height * rows);
            canvas.translate(width, 0);
            divider.draw(canvas);
        }
        canvas.restore();

        canvas.save();
        for (int i = 0; i < rows - 1; i++) {
            divider.setBounds(0, 0, width * columns, divider.getIntrinsicHeight());
            canvas.translate(0, height);
            divider.draw(canvas);
        }

        canvas.restore();
    } }
