/*
 * Lays out one base ImageView across the padded content area and places every other child on top
 * of the image the ImageView actually draws, using fractions from RatioLayoutParams. onMeasure
 * sizes children against the padded area. onLayout recomputes each child's size and position from
 * the image's mapped bounds. Both passes go through computeChildSize and share the childSize and
 * childBounds scratch fields. The base view is found by id in onFinishInflate, which must happen
 * before measure or layout because both use baseImageView directly.
 */
package com.quabevik.aqua.launcher.app.view;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.ViewUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageBaseRatioLayout extends ViewGroup {

    /**
     * Resource id read from the baseImageView attribute; 0 means no base view was named.
     */
    public int baseImageViewId;

    public ImageView baseImageView;

    /**
     * Scratch buffer of {width, height} that computeChildSize fills for one child at a time,
     * reused to avoid allocating during measure and layout.
     */
    public final int[] childSize = new int[2];

    /**
     * Scratch rectangle for the child being placed in onLayout; it is rebuilt for each child.
     */
    public final Rect childBounds = new Rect();

    /**
     * Per-child placement as fractions of the image: the positions give the left or top edge as a
     * fraction of the image width or height, with -1 meaning centred, and the ratios give the
     * size.
     */
    public static class RatioLayoutParams extends LayoutParams {
        public float horizontalPosition = 0;
        public float verticalPosition = 0f;
        public float widthRatio = 0f;
        public float heightRatio = 0f;

        public RatioLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.RatioLayout_Layout);

            horizontalPosition = a.getFloat(R.styleable.RatioLayout_Layout_layout_horizontalPosition, 0f);
            verticalPosition = a.getFloat(R.styleable.RatioLayout_Layout_layout_verticalPosition, 0f);
            widthRatio = a.getFloat(R.styleable.RatioLayout_Layout_layout_widthRatio, 0f);
            heightRatio = a.getFloat(R.styleable.RatioLayout_Layout_layout_heightRatio, 0f);
            a.recycle();
        }

        /**
         * Only the base LayoutParams fields are carried over, so all four ratio fields stay 0.
         */
        public RatioLayoutParams(LayoutParams source) {
            super(source);
        }

        public RatioLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public ImageBaseRatioLayout(Context context) {
        this(context, null);
    }

    public ImageBaseRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBaseRatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
            this.baseImageViewId = a.getResourceId(R.styleable.RatioLayout_baseImageView, 0);
            a.recycle();
        }
    }

    /**
     * checkLayoutParams accepts only RatioLayoutParams, so any other params are converted here,
     * and the casts in onLayout and computeChildSize hold.
     */
    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        return new RatioLayoutParams(p);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new RatioLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RatioLayoutParams(getContext(), attrs);
    }

    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        return p instanceof RatioLayoutParams;
    }

    public ImageView getBaseImageView() {
        return baseImageView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (baseImageViewId != 0)
            baseImageView = (ImageView)findViewById(baseImageViewId);
    }

    /**
     * The base view fills the padded area. Its drawable bounds are mapped through the image matrix
     * to find where the picture really sits, and every other child is placed relative to that
     * area. With no drawable, only the base view is laid out.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // layout base image view
        int w = r-l-getPaddingLeft()-getPaddingRight();
        int h = b-t-getPaddingTop()-getPaddingBottom();

        int lx = getPaddingLeft();
        int ty = getPaddingTop();
        baseImageView.layout(lx, ty, lx + w, ty + h);

        // layout child views
        Drawable drawable = baseImageView.getDrawable();
        if (drawable == null)
            return;

        // True when the view size equals the drawable bounds size; it is passed to
        // ViewUtils.mapRectF together with the matrix.
        boolean drawableFit = baseImageView.getWidth() == drawable.getBounds().width() && baseImageView.getHeight() == drawable.getBounds().height();

        Matrix matrix = baseImageView.getImageMatrix();
        RectF imageBounds = new RectF(drawable.getBounds());
        // The bounds are shifted into the base view's own coordinates for the mapping, then
        // shifted back; after the call imageBounds is read as the drawn image area.
        imageBounds.offset(-baseImageView.getLeft(), -baseImageView.getTop());

        ViewUtils.mapRectF(matrix, drawableFit, imageBounds);
        imageBounds.offset(baseImageView.getLeft(), baseImageView.getTop());

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != baseImageView) {
                RatioLayoutParams ratioLayoutParams = (RatioLayoutParams)child.getLayoutParams();

                // Sizes are recomputed here from the mapped image area rather than taken from
                // onMeasure's result, so children scale with the visible picture.
                computeChildSize(child, (int)imageBounds.width(), (int)imageBounds.height(), childSize);

                // Example: image 400 px wide at left 20, child 100 px wide. Position -1 gives 20 +
                // (400 - 100) / 2 = 170, and position 0.25 gives 20 + 400 * 0.25 = 120.
                if (ratioLayoutParams.horizontalPosition == -1)
                    this.childBounds.left = (int)(imageBounds.left + (imageBounds.width()-childSize[0])/2);
                else
                    this.childBounds.left = (int)(imageBounds.left + imageBounds.width() * ratioLayoutParams.horizontalPosition);

                if (ratioLayoutParams.verticalPosition == -1)
                    this.childBounds.top = (int)(imageBounds.top + (imageBounds.height()-childSize[1])/2);
                else
                    this.childBounds.top = (int)(imageBounds.top + imageBounds.height() * ratioLayoutParams.verticalPosition);

                this.childBounds.right = this.childBounds.left + childSize[0];
                this.childBounds.bottom = this.childBounds.top + childSize[1];

                // The padding offset is added after placement, on top of imageBounds, which
                // already includes the base view's left and top.
                this.childBounds.offset(getPaddingLeft(), getPaddingTop());

                child.layout(childBounds.left, childBounds.top, childBounds.right, childBounds.bottom);
            }
        }
    }
    
    /**
     * Three cases. A width ratio alone keeps the background's aspect ratio. A height ratio alone
     * does the same from the height. Any other mix multiplies each ratio directly, so both ratios
     * 0 gives 0 x 0. Example: width ratio 0.5, parent 400, background 120 x 60: ratio 2, size 200
     * x 100. A missing background, or one without a positive intrinsic size, gives 0 x 0 in the
     * single-ratio cases.
     */
    public final void computeChildSize(View child, int parentWidth, int parentHeight, int[] outSize) {
        RatioLayoutParams ratioLayoutParams = (RatioLayoutParams)child.getLayoutParams();
        Drawable bgDrawable = child.getBackground();
        
        if (ratioLayoutParams.widthRatio != 0 && ratioLayoutParams.heightRatio == 0) {
            if (bgDrawable != null) {
                int dwidth = bgDrawable.getIntrinsicWidth();
                int dheight = bgDrawable.getIntrinsicHeight();
                if (dwidth > 0 && dheight > 0) {
                    float ratio = (float)dwidth / dheight;
                    outSize[0] = (int)(parentWidth * ratioLayoutParams.widthRatio);
                    outSize[1] = (int)(outSize[0] / ratio);
                } else {
                    outSize[0] = outSize[1] = 0;
                }
            } else {
                outSize[0] = outSize[1] = 0;
            }
        } else if (ratioLayoutParams.widthRatio == 0 && ratioLayoutParams.heightRatio != 0) {
            if (bgDrawable != null) {
                int dwidth = bgDrawable.getIntrinsicWidth();
                int dheight = bgDrawable.getIntrinsicHeight();
                if (dwidth > 0 && dheight > 0) {
                    float ratio = (float)dwidth / dheight;
                    outSize[1] = (int)(parentHeight * ratioLayoutParams.heightRatio);
                    outSize[0] = (int)(outSize[1] * ratio);
                } else {
                    outSize[0] = outSize[1] = 0;
                }
            } else {
                outSize[0] = outSize[1] = 0;
            }
        } else {
            outSize[0] = (int)(parentWidth * ratioLayoutParams.widthRatio);
            outSize[1] = (int)(parentHeight * ratioLayoutParams.heightRatio);
        }
    }

    /**
     * The layout takes exactly the sizes in the specs, whatever their mode. The base view and the
     * children are then measured AT_MOST against the padded area, which is clamped at 0 so large
     * padding cannot produce a negative spec.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        
        // measure base layout and child layouts
        int couterW = Math.max(w-getPaddingLeft()-getPaddingRight(), 0);
        int couterH = Math.max(h-getPaddingTop()-getPaddingBottom(), 0);

        baseImageView.measure(MeasureSpec.makeMeasureSpec(couterW, MeasureSpec.AT_MOST), 
                MeasureSpec.makeMeasureSpec(couterH, MeasureSpec.AT_MOST));

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != baseImageView) {
                computeChildSize(child, couterW, couterH, childSize);
                child.measure(MeasureSpec.makeMeasureSpec(childSize[0], MeasureSpec.AT_MOST), 
                        MeasureSpec.makeMeasureSpec(childSize[1], MeasureSpec.AT_MOST));
            }
        }
        
        
    }

 }
