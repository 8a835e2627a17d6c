/*
 * Draws a vertical line of fixed left margin and width behind the list's items. The line runs from
 * the top of the list, or from below the top padding when item 0 is visible, down to the vertical
 * middle of the last visible item. The item whose view type is Integer.MAX_VALUE - 1 is skipped as
 * the end point. The list must use a LinearLayoutManager.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.quabevik.aqua.launcher.libcore.R;

public class GroupListLineDecoration extends RecyclerView.ItemDecoration {

    final int lineMarginLeft;
    final int lineWidth;
    final Paint lineDrawPaint;

    public GroupListLineDecoration(Context context) {

        Resources resources = context.getResources();

        lineMarginLeft = resources.getDimensionPixelSize(R.dimen.wallpaper_browse_group_item_bg_line_margin_left);
        lineWidth = resources.getDimensionPixelSize(R.dimen.wallpaper_browse_group_item_bg_line_width);
        lineDrawPaint = new Paint();
        lineDrawPaint.setColor(resources.getColor(R.color.white_fafafa));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // any other layout manager makes this cast throw ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();

        int y = 0;
        // with item 0 visible the line starts below the top padding; otherwise it starts at 0, so
        // it continues past the top edge while scrolling.
        if(firstVisiblePos == 0) {
            y = parent.getPaddingTop();
        }

        int lastPos = layoutManager.findLastVisibleItemPosition();

        if(lastPos >= 0) {
            // if the last visible item has the reserved view type, use the item before it
            if(parent.getAdapter().getItemViewType(lastPos) == Integer.MAX_VALUE - 1) {
                lastPos--;
            }

            if(lastPos >= 0 && lastPos != -1) {
                View childView = layoutManager.findViewByPosition(lastPos);
                if(childView != null) {
                    // the line ends at the vertical middle of the last item
                    int bottomY = childView.getBottom() - childView.getPaddingBottom() + (int) childView.getTranslationY() - childView.getHeight()/2 ;
                    // e.g. bottom 400, padding 0, translation 0 and height 100 give bottomY 350;
                    // the translation makes the end point follow the item while it moves.
                    c.drawRect(lineMarginLeft/*left*/, y/*top*/, lineMarginLeft + lineWidth/*right*/, bottomY/*bottom*/,
                            lineDrawPaint);
                }
            }
        }
    }
}
