/*
 * A pager tab strip built on ViewPagerIndicator. Behind the tabs it draws focus images that cover
 * the strip on either side of the current page's tab, plus faint white separators between
 * neighbouring tabs when neither of them is selected. The enum pairs each tab kind with its title
 * string and icon. dispatchDraw paints this layer before super.dispatchDraw, so the tabs sit on
 * top of it. The layer is drawn only while pageChanged is true, and it needs the attached
 * viewPager for the current page.
 */
package com.quabevik.aqua.launcher.app.view.workspaceedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.view.ViewPagerIndicator;

public class ViewPagerTap extends ViewPagerIndicator {
    /**
     * Each tab kind carries the string resource for its title and the drawable for its icon.
     */
    public enum TapItem {
        APP(R.string.apps, R.drawable.ic_add_popup_tab_apps),
        WIDGET(R.string.widget, R.drawable.ic_add_popup_tab_widget),
        NEW_FOLDER(R.string.new_folder, R.drawable.ic_add_popup_tab_folder),
        SHORTCUT(R.string.title_shortcut_tab, R.drawable.ic_add_popup_tab_shortcut),
        RECOMMEND(R.string.recommend, R.drawable.ic_add_popup_tab_recommend),
        APPDRAWER_FOLDER(R.string.appdrawers_folder, R.drawable.ic_add_popup_tab_folder);

        private int stringResId;
        private int drawableResId;

        private TapItem(int stringResId, int drawableResId) {
            this.stringResId = stringResId;
            this.drawableResId = drawableResId;
        }

        public int getDrawableResId() {
            return drawableResId;
        }

        public int getStringResId() {
            return stringResId;
        }
    }

    public Drawable separatorDrawable;
    /**
     * Reused by both focus draws to receive the nine-patch padding, so no Rect is allocated per
     * frame.
     */
    public Rect padding = new Rect();
    public NinePatchDrawable leftFocusDrawable;
    public NinePatchDrawable rightFocusDrawable;

    /**
     * When set, rebuildTabs keeps customTabViews, so the next populateTitles takes its tabs from
     * them; otherwise tabs are inflated from the tab layout.
     */
    public boolean useCustomTabView;

    /**
     * Drops every tab, so the next populateTitles (on setAdapter) builds all of them anew. The
     * custom views leave their old parent here and can be added again.
     */
    public void rebuildTabs() {
        if (!useCustomTabView)
            customTabViews = null;
        titleLayout.removeAllViews();
    }

    /**
     * Puts the tab strip in its parent for fillWidth and re-applies the tabs' layout params.
     */
    public void refreshTabs() {
        attachTitleLayout();
        updateTitleLayoutParams();
    }

    public ViewPagerTap(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base indicator is turned off, so only the focus images drawn here mark the page.
        setVisibilityIndicator(false);

        leftFocusDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.viewpager_tap_bg_focus_left);
        rightFocusDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.viewpager_tap_bg_focus_right);
        separatorDrawable = new ColorDrawable(Color.WHITE);
        // Alpha 20 out of 255 makes the white separator about 8% opaque.
        separatorDrawable.setAlpha(20);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (pageChanged) {
            int childCount = titleLayout.getChildCount();
            // Focus is drawn only with at least two tabs: with one tab, 0 < 0 is false and this
            // block is skipped.
            if (0 < childCount - 1) {
                // Without a pager the method returns before super.dispatchDraw, so the tabs
                // themselves are not drawn on that frame either.
                if (viewPager == null) {
                    return;
                }

                int page = viewPager.getCurrentItem();
                // Page 0 gets only the left image, from tab 0's right edge to the strip's end. The
                // last page gets only the right image, from x 0 to the previous tab's right edge.
                // A middle page, such as page 2 of 4, gets both, leaving tab 2 between them.
                if (page == 0) {
                    drawLeftFocus(canvas, titleLayout.getChildAt(page));
                } else if (page == childCount - 1) {
                    drawRightFocus(canvas, titleLayout.getChildAt(page - 1));
                } else {
                    drawRightFocus(canvas, titleLayout.getChildAt(page - 1));
                    drawLeftFocus(canvas, titleLayout.getChildAt(page));
                }
            }


            // The canvas is shifted by each tab's width in turn, so with widths 100 and 120 the
            // separators land at x 100 and 220; restore undoes the shift for super.dispatchDraw.
            canvas.save();
            for (int i = 0; i < titleLayout.getChildCount() - 1; ++i) {
                View childView = titleLayout.getChildAt(i);
                View nextChildView = titleLayout.getChildAt(i + 1);

                boolean drawSeparator = true;
                // No separator touches a selected tab, but the translate still runs, so later
                // separators keep their positions.
                if (childView.isSelected() || nextChildView.isSelected()) {
                    drawSeparator = false;
                }
                canvas.translate(childView.getWidth(), 0);
                if (drawSeparator) {
                    separatorDrawable.setBounds(0, childView.getTop(), 1, childView.getBottom());
                    separatorDrawable.draw(canvas);
                }

            }
            canvas.restore();
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Stretches the right-focus nine-patch from the strip's left edge to view's right edge plus
     * the patch's right padding, over the full height.
     */
    public final void drawRightFocus(Canvas canvas, View view) {
        rightFocusDrawable.getPadding(padding);
        rightFocusDrawable.setBounds(0, 0, view.getRight() + padding.right, getHeight());
        rightFocusDrawable.draw(canvas);
    }

    /**
     * Stretches the left-focus nine-patch from view's right edge minus the patch's left padding to
     * the strip's right edge, over the full height.
     */
    public final void drawLeftFocus(Canvas canvas, View view) {
        leftFocusDrawable.getPadding(padding);
        leftFocusDrawable.setBounds(view.getRight() - padding.left, 0, getWidth(), getHeight());
        leftFocusDrawable.draw(canvas);
    }
}
