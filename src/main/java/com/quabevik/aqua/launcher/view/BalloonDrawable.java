/*
 * Draws a speech-balloon background for popup content: a background drawable plus a triangular
 * arrow on one of four sides, pointing at an anchor. layoutInView measures the content and places
 * the balloon beside the anchor, storing in arrowOffset where the anchor's center falls along the
 * balloon edge; draw later reads that offset to place the arrow. getPadding caches the combined
 * background and arrow padding and recomputes it only while the dirty flag is set, which
 * construction, setArrow and setDirection do. Background and arrows come from theme attributes,
 * with lazily built shapes, shared by all instances, filling any gaps.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.buzzhome.R;

import app.animation.AnimIconUtils;

public class BalloonDrawable extends Drawable {
    public Drawable background;
    
    public int direction = 0; // 0: above the anchor, 1: below it, 2: left of it, 3: right of it

    public Drawable[] arrows = new Drawable[4]; // indexed by direction
    
    /**
     * Total content padding, the background's own padding plus the arrow's reserved extent on its
     * side, refreshed by getPadding while dirty.
     */
    public Rect padding = new Rect();
    /**
     * Space reserved for the arrow alone, nonzero on at most the one side given by direction; draw
     * insets the background by it so the arrow sits in that strip.
     */
    public Rect arrowPadding = new Rect();
    
    public Rect scratchRect = new Rect();
    /**
     * Cleared by getPadding after it recomputes padding and arrowPadding.
     */
    public boolean dirty = true;
    public boolean showArrow = true;

    /**
     * Distance from the balloon's left edge (directions 0 and 1) or top edge (2 and 3) to the
     * anchor's center, set by layoutInView and read by draw.
     */
    public int arrowOffset = 0;
    
    /**
     * The arrow's extent minus this value is what gets reserved, so the arrow overlaps the
     * background edge by this many pixels.
     */
    public int borderSize;

    /**
     * Shared by every instance; each is built once, on first need.
     */
    public static Drawable[] arrowDrawables;
    public static Drawable defaultBackground;
    
    public BalloonDrawable(Context context, int themeResId) {
        TypedArray array;
        
        if (themeResId != 0)
            array = context.obtainStyledAttributes(themeResId, R.styleable.BalloonDrawable);
        else
            array = context.obtainStyledAttributes(null, R.styleable.BalloonDrawable, R.attr.balloonStyle, 0);

        background = array.getDrawable(0);
        dirty = true;
        invalidateSelf();

        // Direction 0 reads the attribute at index 4, while the other directions read the index
        // equal to their direction.
        setArrow(0, array.getDrawable(4));
        setArrow(1, array.getDrawable(1));
        setArrow(2, array.getDrawable(2));
        setArrow(3, array.getDrawable(3));

        array.recycle();

        final Resources r = context.getResources();
        borderSize = r.getDimensionPixelSize(R.dimen.balloon_border_size);
    }

    /**
     * Fills an empty slot from the shared shape set, so a themed arrow always takes precedence; a
     * direction outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
     */
    public final Drawable getArrow() {
        if (arrows[direction] == null) {
            if (arrowDrawables == null) {
                arrowDrawables = new Drawable[] { createArrow(0), createArrow(1), createArrow(2), createArrow(3) };
            }
            
            arrows[direction] = arrowDrawables[direction];
        }
        
        return arrows[direction];
    }
    
    /**
     * Builds a triangle in a 30 by 30 box with its tip at the midpoint of one side, e.g. direction
     * 0 runs from (0,0) to the tip (15,30) and back up to (30,0); any other direction yields null.
     */
    public final Drawable createArrow(int direction) {
        Path arrow = new Path();
        
        switch (direction) {
        case 0 : // points down
            arrow.moveTo(0, 0);
            arrow.lineTo(15, 30);
            arrow.lineTo(30, 0);
            break;
        case 1 : // points up
            arrow.moveTo(0, 30);
            arrow.lineTo(15, 0);
            arrow.lineTo(30, 30);
            break;
        case 2 : // points right
            arrow.moveTo(0, 0);
            arrow.lineTo(30, 15);
            arrow.lineTo(0, 30);
            break;
        case 3 : // points left
            arrow.moveTo(30, 0);
            arrow.lineTo(0, 15);
            arrow.lineTo(30, 30);
            break;
        default :
            return null;
        }
        
        // PathShape scales the 30 by 30 path to whatever bounds the drawable is given.
        ShapeDrawable arrowShapeDrawable = new ShapeDrawable(new PathShape(arrow, 30, 30));
        arrowShapeDrawable.setIntrinsicWidth(30);
        arrowShapeDrawable.setIntrinsicHeight(30);
        
        Paint paint = arrowShapeDrawable.getPaint();
        paint.setColor(0xff444444);
        
        return arrowShapeDrawable;
    }
    
    /**
     * Without a themed background, falls back to a shared 200 by 200 rounded rectangle with 10 px
     * corners and 10 px padding on every side.
     */
    public final Drawable getDefaultBackground() {
        Drawable bg = background;
        if (bg == null) {
            if (defaultBackground == null) {
                ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[] {10, 10, 10, 10, 10, 10, 10, 10}, null, null));
                shape.setIntrinsicWidth(200);
                shape.setIntrinsicHeight(200);
                shape.setPadding(10, 10, 10, 10);
                shape.getPaint().setColor(0xff444444);
                
                defaultBackground = shape;
            }
            bg = defaultBackground;
        }
        
        return bg;
    }
    
    /**
     * Wraps the content, with this balloon as its background, in a popup anchored at (left, top)
     * and sized to the rectangle, e.g. left 10 and right 110 give width 100; createPopup must
     * return a PopupFrame or the cast throws.
     */
    public PopupLayerView.Popup attachTo(PopupLayerView view, View content, int left, int top, int right, int bottom) {
        content.setBackground(this);
        
        PopupLayerView.Popup popup = view.createPopup(content);
        PopupLayerView.PopupFrame.PopupLayoutParams layoutParams = ((PopupLayerView.PopupFrame)popup).layoutParams;
        layoutParams.anchorX = left;
        layoutParams.anchorY = top;
        layoutParams.width = right - left;
        layoutParams.height = bottom - top;
        
        return popup;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Refreshes padding and arrowPadding if dirty before either is read below.
        getPadding(padding);
        
        final Drawable bg = getDefaultBackground();
        // Only arrowPadding shrinks the background; the arrow is drawn afterwards so it covers the
        // borderSize overlap.
        bg.setBounds(bounds.left + arrowPadding.left, bounds.top + arrowPadding.top, bounds.right - arrowPadding.right, bounds.bottom - arrowPadding.bottom);
        bg.draw(canvas);
        
        if (showArrow) {
            final Drawable arrow = getArrow();
            final int arrowW = arrow.getIntrinsicWidth();
            final int arrowH = arrow.getIntrinsicHeight();

            int xPos;
            int yPos;

            switch (direction) {
            case 0 : // arrow below the balloon
            case 1 : // arrow above the balloon
                // Centers the arrow on arrowOffset, then clamps it; with bounds 0..200, paddings
                // of 10 and arrowW 30, an offset of 100 gives 85 and an offset of 5 gives 10, and
                // min comes last so the upper limit wins when the limits cross.
                xPos = Math.min(Math.max(bounds.left + arrowOffset - arrowW / 2, padding.left), bounds.right - padding.right - arrowW);
                // The arrow occupies the bottom strip for direction 0 and the top strip for
                // direction 1.
                yPos = direction == 0 ? bounds.bottom - arrowH : bounds.top;
                break;
            case 2 : // arrow right of the balloon
            case 3 : // arrow left of the balloon
                xPos = direction == 2 ? bounds.right - arrowW : bounds.left;
                yPos = Math.min(Math.max(bounds.top + arrowOffset - arrowH / 2, padding.top), bounds.bottom - padding.bottom - arrowH);
                break;
            default :
                throw new AssertionError();
            }

            // The computed position and arrow size are handed to AnimIconUtils for drawing.
            AnimIconUtils.drawScaledDrawable(arrowH, yPos, arrow, xPos, yPos, xPos + arrowW, canvas);
        }
    }
    
    // Measures the content and places the balloon next to the anchor, or at the margins when there is no anchor.
    public void layoutInView(PopupLayerView view, View contentView, Rect anchor, Rect outBounds) {
        // Placement works relative to the view's visible area minus its content padding, and the
        // anchor must be in the same global coordinates as getGlobalVisibleRect.
        final Rect insets = view.getContentPadding();
        final Rect boundsInView = new Rect();
        view.getGlobalVisibleRect(boundsInView);
        
        boundsInView.left += insets.left;
        boundsInView.top += insets.top;
        boundsInView.right -= insets.right;
        boundsInView.bottom -= insets.bottom;

        // With no anchor, it collapses to the zero-size top-left corner of that area.
        int anchorLeft = anchor != null ? anchor.left : boundsInView.left;
        int anchorRight = anchor != null ? anchor.right : boundsInView.left;
        int anchorTop = anchor != null ? anchor.top : boundsInView.top;
        int anchorBottom = anchor != null ? anchor.bottom : boundsInView.top;
        
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        
        final Rect margin = new Rect();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mparam = (ViewGroup.MarginLayoutParams)lp;
            margin.set(mparam.leftMargin, mparam.topMargin, mparam.rightMargin, mparam.bottomMargin);
        }
        
        // From here on, every coordinate is local to the inset area, and outBounds comes out in
        // the same space.
        anchorLeft -= boundsInView.left;
        anchorRight -= boundsInView.left;
        anchorTop -= boundsInView.top;
        anchorBottom -= boundsInView.top;
        
        // The usable region is the inset area shrunk further by the content's own margins, or by
        // none when the layout params are not margin params.
        final int left = margin.left;
        final int top = margin.top;
        final int right = boundsInView.width() - margin.right;
        final int bottom = boundsInView.height() - margin.bottom;
        final int width = right - left;
        final int height = bottom - top;
        
        getPadding(padding);
        
        // Missing params or WRAP_CONTENT measure AT_MOST; MATCH_PARENT and fixed sizes measure
        // EXACTLY.
        int measureMode_w = (lp == null || lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) ?
                View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
        int measureMode_h = (lp == null || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) ?
                View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
        
        int maxWidth = width;
        int maxHeight = height;

        // A fixed size counts the balloon padding, so lp.width is the content width, capped by the
        // available width.
        if (lp != null && lp.width >= 0)
            maxWidth = Math.min(padding.left + padding.right + lp.width, maxWidth);
        
        if (lp != null && lp.height >= 0)
            maxHeight = Math.min(padding.top + padding.bottom + lp.height, maxHeight);
        
        // MATCH_PARENT fills only the room between the anchor and the region edge on the arrow's
        // axis, e.g. above the anchor maxHeight becomes anchorTop minus top.
        if (anchor != null) {
            boolean wmatch = lp != null && lp.width == ViewGroup.LayoutParams.MATCH_PARENT;
            boolean hmatch = lp != null && lp.height == ViewGroup.LayoutParams.MATCH_PARENT;
            
            switch (this.direction) {
            case 0 : // above the anchor
                if (hmatch)
                    maxHeight = Math.min(anchorTop - top, maxHeight);
                break;
            case 1 : // below the anchor
                if (hmatch)
                    maxHeight = Math.min(bottom - anchorBottom, maxHeight);
                break;
            case 2 : // left of the anchor
                if (wmatch)
                    maxWidth = Math.min(anchorLeft - left, maxWidth);
                break;
            case 3 : // right of the anchor
                if (wmatch) {
                    maxWidth = Math.min(right - anchorRight, maxWidth);
                }
                break;
            }
        }
        
        // Subtracting the padding can go negative in a tiny region, so the spec size is floored at
        // zero.
        int contentMeasuredWidth = maxWidth - (padding.left + padding.right);
        if (contentMeasuredWidth < 0) contentMeasuredWidth = 0;
        
        int contentMeasuredHeight = maxHeight - (padding.top + padding.bottom);
        if (contentMeasuredHeight < 0) contentMeasuredHeight = 0;
        
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(contentMeasuredWidth, measureMode_w),
                View.MeasureSpec.makeMeasureSpec(contentMeasuredHeight, measureMode_h));
        
        // The balloon is the measured content plus padding, starting at the origin until it is
        // moved below.
        outBounds.set(0, 0,
                contentView.getMeasuredWidth() + padding.left + padding.right,
                contentView.getMeasuredHeight() + padding.top + padding.bottom);
        
        if (anchor != null) {
            int dx, dy;

            switch (this.direction) {
            case 0 :
            case 1 :
                // Direction 0 ends the balloon at the anchor's top; direction 1 starts it at the
                // anchor's bottom; both center it on the anchor horizontally.
                dy = direction == 0 ? anchorTop - outBounds.height() : anchorBottom;
                dx = (anchorLeft + anchorRight) / 2;
                
                outBounds.offset(dx - outBounds.width() / 2, dy);
                
                // Shifts back inside horizontally, checking the left edge first, so a balloon
                // wider than the region ends up aligned left.
                if (outBounds.left < left)
                    outBounds.offset(left - outBounds.left, 0);
                else if (outBounds.right > right)
                    outBounds.offset(right - outBounds.right, 0);
                
                // Only direction 0 is pushed down from the top, while either direction is pushed
                // up past the bottom.
                if (direction == 0 && outBounds.top < top) 
                    outBounds.offset(0, top - outBounds.top);
                else if (outBounds.bottom > bottom)
                    outBounds.offset(0, bottom - outBounds.bottom);
                
                // Keeps the arrow under the anchor after clamping: with region 0..200, anchor
                // center 190 and width 80, the balloon starts at 150, shifts to 120, and
                // arrowOffset becomes 70.
                arrowOffset = (dx - outBounds.left);
                
                invalidateSelf();
                
                break;
            case 2 :
            case 3 :
                // Mirrors the vertical case: direction 2 ends at the anchor's left edge, direction
                // 3 starts at its right edge, both centered vertically on it.
                dx = direction == 2 ? anchorLeft - outBounds.width() : anchorRight;
                dy = (anchorTop + anchorBottom) / 2;
                
                outBounds.offset(dx, dy - outBounds.height() / 2);
                if (outBounds.top < top) 
                    outBounds.offset(0, top - outBounds.top);
                else if (outBounds.bottom > bottom)
                    outBounds.offset(0, bottom - outBounds.bottom);
                
                if (direction == 2 && outBounds.left < left)
                    outBounds.offset(left - outBounds.left, 0);
                else if (outBounds.right > right)
                    outBounds.offset(right - outBounds.right, 0);
                
                // arrowOffset here is measured from the balloon's top, matching how draw handles
                // directions 2 and 3.
                arrowOffset = (dy - outBounds.top);

                invalidateSelf();
                
                break;
            }
        } else {
            // Without an anchor, the balloon sits at the region's top-left margin corner and
            // arrowOffset keeps its last value.
            outBounds.offset(left, top);
        }
    }
    
    /**
     * Alpha and color filter are ignored, and opacity is always reported as translucent.
     */
    @Override
    public void setAlpha(int alpha) {
    }
    
    @Override
    public void setColorFilter(ColorFilter cf) {
    }
    
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setArrow(int direction, Drawable arrow) {
        this.arrows[direction] = arrow;
        dirty = true;
        invalidateSelf();
    }
    
    /**
     * Marking dirty makes the next getPadding move the reserved arrow space to the new side.
     */
    public void setDirection(int direction) {
        this.direction = direction;
        dirty = true;
        invalidateSelf();
    }
    
    /**
     * Rebuilds the cached padding only while dirty, then copies it into the caller's rect; it
     * always returns true.
     */
    @Override
    public boolean getPadding(Rect padding) {

        if (dirty) {
            dirty = false;

            getDefaultBackground().getPadding(this.padding);
            this.arrowPadding.set(0, 0, 0, 0);

            if (showArrow) {
                final Drawable arrow = getArrow();
                final int arrowW = arrow.getIntrinsicWidth();
                final int arrowH = arrow.getIntrinsicHeight();

                switch (direction) {
                case 0: // arrow below the balloon
                    // The chained assignment stores the reserve in arrowPadding and adds it to
                    // padding, e.g. arrowH 30 with borderSize 2 reserves 28, giving a
                    // default-background bottom padding of 38.
                    this.padding.bottom += this.arrowPadding.bottom = arrowH - borderSize;
                    break;
                case 1: // arrow above the balloon
                    this.padding.top += this.arrowPadding.top = arrowH - borderSize;
                    break;
                case 2: // arrow right of the balloon
                    this.padding.right += this.arrowPadding.right = arrowW - borderSize;
                    break;
                case 3: // arrow left of the balloon
                    this.padding.left += this.arrowPadding.left = arrowW - borderSize;
                    break;
                }

            }
        }

        // Internal callers pass this.padding itself, and the copy is skipped then.
        if (padding != this.padding) {
            padding.set(this.padding);
        }

        return true;
    }
}
