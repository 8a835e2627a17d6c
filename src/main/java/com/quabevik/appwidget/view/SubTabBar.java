/*
 * A horizontal bar of equal-weight text tabs built from a TabAdapter, with a focus drawable drawn
 * under the focused tab. setAdapter rebuilds the child views and registers the bar as each tab's
 * click listener. A click sets the focus, marks that child selected, redraws and then notifies the
 * OnTabClickListener. dispatchDraw sizes the focus bar on every pass from the focused tab's text
 * width plus padding, never narrower than a minimum. A focusPosition of -1 means no tab is
 * selected, though the bar is then drawn under the first tab.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.room.d0;

import com.quabevik.aqua.launcher.buzzhome.R;

public class SubTabBar extends LinearLayout implements View.OnClickListener {
    /**
     * Null until setAdapter; dispatchDraw draws no focus bar before then.
     */
    public TabAdapter adapter;
    public final int focusDrawableId;
    /**
     * Starts at -1, so no child is marked selected until setFocus runs.
     */
    public int focusPosition;
    public float focusX;
    /**
     * Recomputed in every dispatchDraw; the value set in the constructor is only a starting point.
     */
    public float focusWidth;
    public float focusHeight;
    public float minFocusWidth;
    public float focusPadding;
    /**
     * One instance is shared by every tab view.
     */
    public LayoutParams tabLayoutParams;
    public OnTabClickListener tabClickListener;
    public Drawable focusDrawable;


    public interface OnTabClickListener {
        void onTabClick(SubTabBar tabBar, int position);
    }

    public static class TabAdapter extends ArrayAdapter<String> {
        public TabAdapter(Context context, String[] resource) {
            // ArrayAdapter with only a layout id expects that layout's root to be a TextView,
            // which getView below also casts to.
            super(context, R.layout.sub_tab_item, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getView(position, convertView, parent);
            // Each tab view is tagged with its label string.
            textView.setTag(getItem(position));
            return textView;
        }
    }

    public SubTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.focusDrawableId = R.drawable.sub_tab_focus;
        this.focusPosition = -1;
        this.focusX = 0;
        // WRAP_CONTENT with weight 1 lets the tabs share the bar's width.
        this.tabLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        this.tabLayoutParams.weight = 1.0f;

        this.focusDrawable = getResources().getDrawable(this.focusDrawableId);
        this.minFocusWidth = getResources().getDimension(R.dimen.sub_tab_focus_min);
        this.focusPadding = getResources().getDimension(R.dimen.sub_tab_focus_plus);
        this.focusHeight = getResources().getDimension(R.dimen.tab_focus_height);
        this.focusWidth = this.minFocusWidth;
    }

    public void setAdapter(TabAdapter adapter) {
        // Old tabs are removed so repeated calls replace them; every view is made fresh with no
        // convert view.
        removeAllViews();
        this.adapter = adapter;
        int count = this.adapter.getCount();
        for (int i = 0; i < count; i++) {
            View v = this.adapter.getView(i, null, this);
            v.setLayoutParams(this.tabLayoutParams);
            v.setOnClickListener(this);
            addView(v);
        }
        // Keeps focus in range when the new adapter has fewer tabs: focus 3 with 2 tabs resets to
        // 0. A focus of -1 is left as it is.
        if (this.focusPosition >= count) {
            setFocus(0);
        }
    }

    /**
     * The position is not range-checked; an out-of-range value leaves every tab unselected and
     * nothing drawn under any tab.
     */
    public void setFocus(int position) {
        this.focusPosition = position;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) getChildAt(i);
            if (textView != null) {
                textView.setSelected(this.focusPosition == i);
            }
        }
        // The invalidate makes dispatchDraw move the bar to the new tab.
        invalidate();
    }

    public int getFocusPosition() {
        return this.focusPosition;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children draw first, so the focus bar is painted over them.
        super.dispatchDraw(canvas);

        if (this.adapter != null) {
            int position = this.focusPosition;
            // A position of -1 falls back to the first tab; a position with no child yields null
            // and skips drawing.
            TextView textView = (TextView)getChildAt(position == -1 ? 0 : position);
            if (textView == null) {
                return;
            }
            String str = textView.getText().toString();
            // For example, with a 40 minimum, 10 padding and 50 of text width the bar is 60 wide;
            // with 20 of text it stays at 40.
            this.focusWidth = Math.max(this.minFocusWidth, this.focusPadding + textView.getPaint().measureText(str));
            // horizontal position of the focus bar
            this.focusX = d0.divideAndShift(textView.getWidth(), this.focusWidth, 2.0f, textView.getX());
            // The bar's bottom edge meets the tab's height.
            float focusY = textView.getHeight() - this.focusHeight;

            // Float bounds are truncated to ints.
            this.focusDrawable.setBounds((int)this.focusX, (int)focusY, (int)(this.focusX + this.focusWidth), (int)(focusY + this.focusHeight));
            this.focusDrawable.draw(canvas);
        }
    }

    @Override
    public void onClick(View view) {
        // Tabs were added in adapter order, so the child index is the adapter position.
        int position = indexOfChild(view);
        setFocus(position);

        if(this.tabClickListener != null) {
            // The focus is already updated, so the listener sees the new position from
            // getFocusPosition.
            this.tabClickListener.onTabClick(this, position);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }
}
