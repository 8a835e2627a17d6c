/*
 * Spreads tutorial icons across the screen width by giving each item a left offset, and the last
 * item a right offset as well.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R

internal class IconSpacingDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A negative position means the view is bound to no adapter item, so it gets no offset.
        if (parent.getChildAdapterPosition(view) < 0) {
            return
        }

        (parent.adapter as TutorialIconEditAdapter?)?.let { adapter->
            val totalItemCount = adapter.itemCount
            // n items leave n+1 gaps: one before each item and one after the last.
            val totalRatioCount = totalItemCount + 1
            val screenWidth = context.resources.displayMetrics.widthPixels
            val itemHeight = if(adapter.iconMode== TutorialIconMode.ICON_PATTERN_MODE) {
                context.resources.getDimensionPixelSize(R.dimen.tutorial_pattern_icon_width)
            } else{
                context.resources.getDimensionPixelSize(R.dimen.tutorial_style_icon_width)
            }

            //要素をならべたの位置を求めるための計算
            val remainingSpace = screenWidth - totalItemCount * itemHeight
            // Example: a width of 1080 and 3 icons of 200 leave 480, and 480 / 4 gives 120.
            // Integer division drops any remainder.
            var offset = remainingSpace / totalRatioCount

            // Pattern mode uses the fixed padding unless there are exactly three items and the
            // computed offset is at least that padding. Style mode always uses the computed
            // offset, which is negative when the icons are wider than the screen.
            if(adapter.iconMode== TutorialIconMode.ICON_PATTERN_MODE &&
                    (totalItemCount  != 3 ||
                            offset < context.resources.getDimensionPixelSize(R.dimen.tutorial_pattern_icon_padding)
                        )
                    ){
                offset = context.resources.getDimensionPixelSize(R.dimen.tutorial_pattern_icon_padding)
            }

            outRect.left = offset
            // Only the last item also gets the trailing gap.
            if(parent.getChildAdapterPosition(view)  == totalItemCount - 1){
                outRect.right = offset
            }
        }
    }
}
