package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * Places a coachmark balloon below a target rectangle inside a popup layer. The Balloon style gives
 * the balloon's background (balloon_background).
 */
public class CoachmarkBuilder {
    /** Position 1: the balloon hangs below the target, centred on it. */
    public static final int POSITION_BELOW = 1;

    public final Context context;
    public final int styleRes;
    public int position;
    /** False when there is no target to point at. */
    public boolean show = true;
    /** True when the balloon stands at the bottom of the tab area instead of at a target. */
    public boolean inTab;
    public final Rect offset = new Rect();

    public CoachmarkBuilder(Context context, int styleRes) {
        this.context = context;
        this.styleRes = styleRes;
    }

    public void setPosition(int position) {
        this.position = position;
        this.show = true;
        this.inTab = false;
    }

    /** Forgets any placement, so a balloon without a target is laid out by gravity alone. */
    public void invalidateSelf() {
        offset.setEmpty();
    }

    /**
     * Styles the balloon and works out its rectangle (in screen coordinates) into outOffset.
     */
    public void attach(PopupLayerView layer, View balloon, Rect targetHint, Rect outOffset) {
        TypedArray a = context.obtainStyledAttributes(styleRes, new int[] {R.attr.balloon_background});
        Drawable background = a.getDrawable(0);
        a.recycle();
        if (background != null)
            balloon.setBackground(background);

        if (!show || inTab) {
            outOffset.setEmpty();
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(layer.getWidth(), 1), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        balloon.measure(widthSpec, heightSpec);
        int width = balloon.getMeasuredWidth();
        int height = balloon.getMeasuredHeight();
        int left = Math.max(0, targetHint.centerX() - width / 2);
        int top = position == POSITION_BELOW ? targetHint.bottom : Math.max(0, targetHint.top - height);
        outOffset.set(left, top, left + width, top + height);
    }

    /** Creates the popup holding the balloon, anchored at (left, top) in screen coordinates. */
    public PopupLayerView.Popup create(PopupLayerView layer, View balloon, int left, int top, int right, int bottom) {
        PopupLayerView.Popup popup = layer.createPopup(balloon);
        if (popup instanceof PopupLayerView.PopupFrame) {
            PopupLayerView.PopupFrame frame = (PopupLayerView.PopupFrame) popup;
            frame.layoutParams.anchorX = left;
            frame.layoutParams.anchorY = top;
            if (right > left && bottom > top) {
                frame.layoutParams.width = right - left;
                frame.layoutParams.height = bottom - top;
            }
        }
        return popup;
    }
}
