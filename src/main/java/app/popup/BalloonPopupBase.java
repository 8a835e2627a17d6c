/*
 * Places a balloon-shaped popup beside an anchor rectangle inside a PopupLayerView. show lays out
 * the content twice, once with the requested arrow direction and once with its opposite, and
 * stores both rectangles and paddings in the fields. It switches to the opposite placement when
 * that one's gap to the anchor is less than half the requested gap. The chosen frame is then
 * attached to the layer together with the caller's listener.
 */
package app.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.quabevik.aqua.launcher.view.BalloonDrawable;
import com.quabevik.aqua.launcher.view.PopupLayerView;

public class BalloonPopupBase {
    public Context context;
    public BalloonDrawable balloonDrawable;
    /**
     * Filled by layoutInView for the requested direction.
     */
    public Rect popupRect = new Rect();
    public Rect paddingRect = new Rect();
    /**
     * Filled by layoutInView for the opposite direction.
     */
    public Rect flippedRect = new Rect();
    public Rect flippedPaddingRect = new Rect();

    public BalloonPopupBase(Context context, int arrowDirection) {
        new Rect();
        this.context = context;
        this.balloonDrawable = new BalloonDrawable(context, arrowDirection);
    }

    // Directions 0/1 and 2/3 are opposite pairs
    public static int getDistance(PopupLayerView popupLayer, Rect popupRect, Rect anchorRect, int arrowDirection) {
        if (anchorRect == null) return 0;

        // Copied so the offset below leaves the caller's rectangle unchanged.
        anchorRect = new Rect(anchorRect);
        Drawable bg = BalloonDrawable.defaultBackground;
        Rect padding = popupLayer.getContentPadding();
        Rect contentRect = new Rect();
        popupLayer.getGlobalVisibleRect(contentRect);
        contentRect.left += padding.left;
        contentRect.top += padding.top;
        contentRect.right -= padding.right;
        contentRect.bottom -= padding.bottom;
        // Moves the anchor from screen coordinates into the popup layer's content area, the same
        // space in which the distance is measured.
        anchorRect.offset(- contentRect.left, - contentRect.top);

        // Each case measures the popup edge facing the anchor against the anchor's near edge; for
        // direction 0, a popup bottom of 100 and an anchor top of 130 give 30. Any other direction
        // gives 0.
        switch (arrowDirection) {
            case 0:
                return Math.abs(popupRect.bottom - anchorRect.top);
            case 3:
                return Math.abs(popupRect.left - anchorRect.right);
            case 1:
                return Math.abs(popupRect.top - anchorRect.bottom);
            case 2:
                return Math.abs(popupRect.right - anchorRect.left);
        }
        return 0;
    }

    public PopupLayerView.Popup show(PopupLayerView popupLayer, View contentView, Rect anchorRect, int arrowDirection, boolean showArrow, final PopupLayerView.PopupListener popupListener) {
        balloonDrawable.showArrow = showArrow;
        balloonDrawable.dirty = true;
        balloonDrawable.invalidateSelf();
        balloonDrawable.direction = arrowDirection;
        balloonDrawable.dirty = true;
        balloonDrawable.invalidateSelf();
        balloonDrawable.layoutInView(popupLayer, contentView, anchorRect, this.popupRect);
        balloonDrawable.getPadding(this.paddingRect);

        int flippedDirection;
        // An unknown direction throws here, after the first layout has already run.
        switch (arrowDirection) {
            case 0: flippedDirection = 1; break;
            case 3: flippedDirection = 2; break;
            case 1: flippedDirection = 0; break;
            case 2: flippedDirection = 3; break;
            default: throw new IllegalArgumentException();
        }

        balloonDrawable.setDirection(flippedDirection);
        balloonDrawable.layoutInView(popupLayer, contentView, anchorRect, this.flippedRect);
        balloonDrawable.getPadding(this.flippedPaddingRect);

        Rect popupRect = this.popupRect;
        int dist1 = getDistance(popupLayer, popupRect, anchorRect, arrowDirection);
        int dist2 = getDistance(popupLayer, this.flippedRect, anchorRect, flippedDirection);
        // Gaps of 50 and 20 flip, since 50 > 40, while gaps of 50 and 30 keep the requested
        // direction.
        if (dist1 > dist2 * 2) {
            // The flipped placement is much closer to the anchor
            arrowDirection = flippedDirection;
            popupRect = this.flippedRect;
        }
        // Left on the chosen direction, because the drawable is attached right after this.
        balloonDrawable.setDirection(arrowDirection);

        PopupLayerView.Popup popup = balloonDrawable.attachTo(popupLayer, contentView,
                popupRect.left, popupRect.top, popupRect.right, popupRect.bottom);
        ((PopupLayerView.PopupFrame) popup).listeners.add(popupListener);
        return popup;
    }
}
