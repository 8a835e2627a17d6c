/*
 * Shows a Drawable inside the view's padded area, lets the user drag and resize a crop rectangle
 * over it, and animates quarter-turn rotation and zoom toward the crop. The crop lives in
 * cropRectLayer.rect in coordinates normalized to the image, 0 to 1 on each axis, so zoom, pan and
 * rotation never need to rewrite it. updateImageMatrix builds imageMatrix from the fitted drawable
 * bound, the pan (transX, transY), scale and fitScale, and stores the mapped bounds in imageRect;
 * drawing and touch handling both read these as last computed. onDraw draws the rotated image,
 * dims it on an offscreen layer, clears the crop area and draws the frame and handles, while
 * onTouchEvent maps touches back through the rotation with toImageCoordinates and edits the
 * normalized rect. Lifting a drag and calling setImageRotateDegree both end in animateFitToBounds,
 * which animates scale and pan toward values that center and enlarge the crop.
 */
package com.quabevik.common.ui.imagecrop;

import app.animation.AnimIconUtils;
import app.animation.CropAnimatorUpdateListener;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.room.d0;

import com.quabevik.aqua.launcher.app.view.appdrawer.AnimationUpdateHandler;
import com.quabevik.common.ui.imagecrop.CropRectLayer.CropResizeMode;

public class CropView extends View {

    /**
     * The picture being cropped; onDraw returns early while it is null, and getCropRect uses its
     * intrinsic size to turn the normalized crop into pixels.
     */
    public Drawable image;

    /**
     * Maps drawableRenderBound into unrotated canvas space: scale times the fit factor about the
     * bound's center, then the pan, then the centering offset; only updateImageMatrix rebuilds it.
     */
    public final Matrix imageMatrix = new Matrix();

    /**
     * Last touch in unrotated canvas space, truncated to whole pixels; each ACTION_MOVE takes its
     * delta against this point and then replaces it.
     */
    public final Point lastTouchPoint = new Point();

    /**
     * Image size fitted into the canvas with its origin at 0,0, set by computeFitScale; it serves
     * both as the drawable's bounds and as the source rect that imageMatrix maps.
     */
    public final Rect drawableRenderBound = new Rect();

    /**
     * drawableRenderBound as mapped by imageMatrix, refreshed in updateImageMatrix; touch code
     * multiplies normalized crop values by its size and offsets them by its corner to get canvas
     * pixels.
     */
    public final RectF imageRect = new RectF();
    /**
     * The same mapping recomputed in onDraw, used to size and place the crop hole, the frame and
     * the handles.
     */
    public final RectF mappedImageRect = new RectF();
    /**
     * Scratch matrix for applyRotationToCanvas, reused on every draw instead of allocating.
     */
    public final Matrix tempMatrix = new Matrix();
    /**
     * Two-element buffer handed to toImageCoordinates, which rewrites it in place.
     */
    public final float[] touchPoints = new float[2];
    /**
     * Scratch rect shared by every hit test; each test overwrites it, so nothing stored in it
     * survives the next hit test.
     */
    public final RectF hitRect = new RectF();

    /**
     * User zoom and pan applied inside imageMatrix; animateFitToBounds plans new values for all
     * three.
     */
    public float scale = 1;
    public float transX = 0;
    public float transY = 0;
    /**
     * Extra factor applied at odd quarter turns so the turned image fits the canvas; computed in
     * computeFitScale, and 1 leaves the size unchanged.
     */
    public float fitScale = 1;

    /**
     * Black at alpha 127, about half opacity, laid over the image outside the crop.
     */
    public Paint dimPaint;
    /**
     * CLEAR transfer mode erases the pixels it covers, used to punch the crop area out of the dim
     * layer.
     */
    public Paint clearPaint;

    /**
     * Angle the image is drawn at, about the canvas center; during a rotation it can reach 360, so
     * readers reduce it modulo 360 or modulo four quarter turns.
     */
    public float rotateDegree = 0;

    /**
     * Set by setImage so the next onDraw recomputes the fitted bound and fitScale once, then
     * cleared.
     */
    public boolean needsLayout = false;

    /**
     * Touch sizes converted from dp to pixels in the constructor; cornerTouchSize also sets the
     * smallest crop size a resize may leave.
     */
    public float cornerTouchSize;
    public float innerTouchPadding;
    public float outerTouchPadding;

    /**
     * Chosen on ACTION_DOWN; the return value of onTouchEvent depends on it.
     */
    public TouchOperation touchOperation;
    /**
     * For a corner grab, the single edge nearer to the touch; with a fixed aspect ratio it decides
     * which axis follows the finger, while cropRectLayer.resizeMode keeps the full corner.
     */
    public CropResizeMode resizeMode;

    /**
     * Set to true by any move or resize; this class never sets it back to false.
     */
    public boolean cropChanged = false;

    /**
     * The crop in pixels relative to the mapped image's top-left, rebuilt on each draw to clear
     * the hole in the dim layer.
     */
    public final RectF cropRectScreen = new RectF();
    /**
     * Remembered crop rect keyed by quarter-turn parity, 0 for 0 and 180 degrees and 1 for 90 and
     * 270; cacheCropRect keeps only the current parity, so a half turn reuses the rect and a
     * quarter turn derives a new one.
     */
    public final SparseArray<RectF> cropRectCache = new SparseArray<>();

    /**
     * Holds the normalized crop rect, the layer's resize mode and the frame and handle drawables
     * read in onDraw.
     */
    public CropRectLayer cropRectLayer;
    public static final int DEFAULT_MODE = 0;

    /**
     * When true, resizing keeps the start rect's width-to-height ratio, measured in normalized
     * units.
     */
    public boolean keepAspectRatio;
    /**
     * Pointer that owns the gesture, set on ACTION_DOWN and reset to -1 when that pointer lifts.
     */
    public int activePointerId;

    /**
     * End rect of a running rotation; getCurrentCropRect returns it while rotateAnimator runs.
     */
    public final RectF targetCropRect = new RectF();
    /**
     * Scratch rect for the resize computed on each move; it is copied into the crop only if it
     * ends up non-empty.
     */
    public final RectF resizeRect = new RectF();
    /**
     * Crop at the start of a resize; every move recomputes from it rather than from the previous
     * move.
     */
    public final RectF startCropRect = new RectF();

    /**
     * The fit animation; it is cancelled before a new one is started.
     */
    public Animator cropAnimator;
    /**
     * Animates the angle and the crop rect together; checked by getCurrentCropRect and
     * getImageRotateDegree to switch to target values.
     */
    public ValueAnimator rotateAnimator;
    /**
     * Angle the rotation ends at, possibly 360; getImageRotateDegree reduces it modulo 360.
     */
    public float targetRotateDegree;

    /**
     * What the current gesture does: nothing, drag the whole crop rect, or move one or more of its
     * edges.
     */
    public enum TouchOperation {
        None,
        MoveCropRect,
        ResizeCropRect,
    }

    /**
     * Which side of a point or segment a hit box reaches further out on.
     */
    public enum Position {
        Left,
        Top,
        Right,
        Bottom,
    }

    /**
     * Prepares paints and touch sizes and starts with a crop covering the whole image, which also
     * seeds cropRectCache for parity 0.
     */
    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        dimPaint = new Paint();
        dimPaint.setARGB(127, 0, 0, 0);

        clearPaint = new Paint();
        PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        clearPaint.setXfermode(clearXfermode);

        // On a display with density 2, the 20, 10 and 20 dp values become 40, 20 and 40 pixels.
        cornerTouchSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        innerTouchPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        outerTouchPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        cropRectLayer = new CropRectLayer();
        setCropRect(0,0,1,1);

    }

    /**
     * preConcat puts imageMatrix before the rotation, so a point is first placed by zoom and pan
     * and then turned about the canvas center; callers translate by the padding first because that
     * center is in canvas coordinates.
     */
    public final void applyRotationToCanvas(Canvas canvas) {
        float imageCenterX = getCanvasWidth()/2;
        float imageCenterY = getCanvasHeight()/2;

        Matrix matrix = tempMatrix;
        matrix.reset();
        matrix.preRotate(rotateDegree, imageCenterX, imageCenterY);
        matrix.preConcat(imageMatrix);

        canvas.concat(matrix);
    }

    /**
     * Stores a copy of the live crop under the parity of the target angle and drops the other
     * parity, so the next quarter turn derives a fresh rect from the edited one. Example: at 270
     * degrees, 270 / 90 = 3 and 3 % 2 = 1.
     */
    public final void cacheCropRect() {
        cropRectCache.clear();
        int mode = (int) (getImageRotateDegree() / 90) % 2;
        cropRectCache.put(mode, new RectF(cropRectLayer.rect));
    }

    /**
     * Plain Euclidean distance; callers pass two points sharing one coordinate, so the result is
     * the absolute difference of the other.
     */
    public final float distance(float p0x, float p0y, float p1x, float p1y) {
        float dx = p0x-p1x;
        float dy = p0y-p1y;
        return (float)Math.sqrt(dx*dx+dy*dy);
    }

    // maps a touch point of the view into the unrotated canvas space
    public final void toImageCoordinates(float[] points) {
        float rotateDegree = this.rotateDegree;

        int w = getCanvasWidth();
        int h = getCanvasHeight();
        int diff = (w - h) / 2;
        // Counts whole quarter turns, so an angle between right angles is treated as the lower
        // one: 135 degrees gives 1 and is undone as 90, and 450 gives 5 % 4 = 1.
        int mode = (int)(rotateDegree / 90) % 4;

        // Padding comes off first because the rotation is about the center of the padded-in area.
        points[0] -= getPaddingLeft();
        points[1] -= getPaddingTop();

        // Inverse of a 90-degree turn about (w/2, h/2): x' = y + (w - h)/2 and y' = (w + h)/2 - x.
        // Example: with w = 1000, h = 800 and diff = 100, a touch at (0, 0) becomes (100, 900).
        if(mode == 1) {
            float x = points[0];
            float y = points[1];

            points[0] = y + diff;
            points[1] = -diff + w - x;
        }
        else if(mode == 2) {
            // A half turn mirrors both axes across the area.
            points[0] = w - points[0];
            points[1] = h - points[1];
        }
        else if(mode == 3) {
            float x = points[0];
            float y = points[1];

            // Inverse of a 270-degree turn: x' = (w + h)/2 - y and y' = x - (w - h)/2; with the
            // sizes above, (0, 0) becomes (900, -100).
            points[0] = h - y + diff;
            points[1] = -diff + x;
        }
    }

    /**
     * Tests whether (px, py) lies in a box around the crop corner at normalized (xRatio, yRatio).
     * Each axis reaches outerTouchPadding away from the crop and innerTouchPadding into it.
     * Example: corner at (100, 100) with outer 40 and inner 20 pixels gives a box from 60 to 120
     * on both axes.
     */
    public final boolean isPointNearEdge(float xRatio, float yRatio, float px, float py, Position xPosition, Position yPosition) {
        float pointX = imageRect.left + imageRect.width() * xRatio;
        float pointY = imageRect.top + imageRect.height() * yRatio;
        hitRect.set(pointX, pointY, pointX ,pointY);
        if(xPosition == Position.Left) {
            hitRect.left -= outerTouchPadding;
            hitRect.right += innerTouchPadding;
        }
        else if(xPosition == Position.Right) {
            hitRect.left -= innerTouchPadding;
            hitRect.right += outerTouchPadding;
        }

        if(yPosition == Position.Top) {
            hitRect.top -= outerTouchPadding;
            hitRect.bottom += innerTouchPadding;
        }
        else if(yPosition == Position.Bottom) {
            hitRect.top -= innerTouchPadding;
            hitRect.bottom += outerTouchPadding;
        }

        return hitRect.contains(px, py);

    }

    /**
     * Callers pass equal left and right, or equal top and bottom, so the rect starts as the side's
     * segment with no thickness; it is widened across the side only, outer padding outward and
     * inner padding inward, and keeps the segment's length.
     */
    public final boolean isPointNearSide(float left, float right, float top, float bottom, int x, int y, Position position) {
        hitRect.set(
                imageRect.left + imageRect.width() * left,
                imageRect.top + imageRect.height() * top,
                imageRect.left + imageRect.width() * right,
                imageRect.top + imageRect.height() * bottom
        );

        if(position == Position.Left) {
            hitRect.left -= outerTouchPadding;
            hitRect.right += innerTouchPadding;
        }else if(position == Position.Top) {
            hitRect.top -= outerTouchPadding;
            hitRect.bottom += innerTouchPadding;
        }else if(position == Position.Right) {
            hitRect.left -= innerTouchPadding;
            hitRect.right += outerTouchPadding;
        }else if(position == Position.Bottom) {
            hitRect.top -= innerTouchPadding;
            hitRect.bottom += outerTouchPadding;
        }

        return hitRect.contains(x, y);

    }

    /**
     * Width inside the padding; all image, rotation and touch math works in this space.
     */
    public int getCanvasWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public int getCanvasHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Converts the normalized crop to pixels of the image's intrinsic size, truncating each edge;
     * a left of 0.25 on a 2000-pixel-wide image gives 500. Requires image to be set.
     */
    public Rect getCropRect() {
        RectF cropRect = cropRectLayer.rect;
        int imageWidth = image.getIntrinsicWidth();
        int imageHeight = image.getIntrinsicHeight();

        Rect result = new Rect();
        result.left = (int) (cropRect.left * imageWidth);
        result.top = (int) (cropRect.top * imageHeight);
        result.right = (int) (cropRect.right * imageWidth);
        result.bottom = (int) (cropRect.bottom * imageHeight);

        return result;
    }

    /**
     * While a rotation runs the live rect is still changing, so callers planning ahead get the
     * rect it will end at.
     */
    public RectF getCurrentCropRect() {
        return (rotateAnimator != null && rotateAnimator.isRunning()) ?
                targetCropRect : cropRectLayer.rect;
    }

    public Rect getDrawableRenderBound() {
        return drawableRenderBound;
    }

    /**
     * Same for the angle, reduced modulo 360 so a rotation ending at 360 reads as 0.
     */
    public float getImageRotateDegree() {
        return ((rotateAnimator != null && rotateAnimator.isRunning()) ?
                targetRotateDegree : rotateDegree) % 360;
    }

    /**
     * Takes normalized values; also makes this the cached rect for the current parity and requests
     * a redraw.
     */
    public void setCropRect(float left, float top, float right, float bottom) {
        cropRectLayer.rect.set(left, top, right, bottom);
        cacheCropRect();
        invalidate();
    }

    /**
     * Plans a zoom that makes the crop span half the canvas on its tighter axis, limited to scale
     * 1 to 10, and a pan that centers it without exposing canvas beyond the image, then animates
     * toward them. It uses the target angle and rect of any running rotation.
     */
    public void animateFitToBounds() {
        Rect drawableBound = getDrawableRenderBound();
        RectF cropRect = getCurrentCropRect();

        float cropCenterX = cropRect.centerX();
        float cropCenterY = cropRect.centerY();
        float r = cropRect.width();
        float b = cropRect.height();

        float cw = getCanvasWidth();
        float ch = getCanvasHeight();
        float rotateDegree = getImageRotateDegree();
        boolean isOrthogonalRotation = isOrthogonalRotation(getImageRotateDegree());
        // At odd quarter turns the image's width lies along the canvas height, so the canvas sides
        // are swapped to compare in image orientation.
        if(isOrthogonalRotation) {
            float temp = cw;
            cw = ch;
            ch = temp;
        }

        // imageRect is recomputed at the target angle so the ratios below see that angle's fit
        // factor; the last line of the method restores it for the angle still on screen.
        updateImageMatrix(rotateDegree);

        // imageRect.width() * r is the crop's current pixel width, which already includes scale,
        // so multiplying by scale gives an absolute scale. Example: canvas 1000x800, bound
        // 1000x500, scale 1, no rotation, crop 0.2 by 0.4: r1 = 500 / 200 = 2.5, r2 = 400 / 200 =
        // 2, so finalR = 2.
        float r1 = cw/2 * scale /(imageRect.width() * r);
        float r2 = ch/2 * scale/(imageRect.height()*b);
        float finalR = Math.min(r1, r2);
        // The zoom never drops below the fitted size and never exceeds ten times it.
        if(finalR < 1)
            finalR = 1;
        else if(finalR > 10)
            finalR = 10;

        // Image size at the new scale; the fit factor applies only at odd quarter turns, as in
        // updateImageMatrix.
        float scaledImageWidth = drawableBound.width() * finalR;
        float scaledImageHeight = drawableBound.height() * finalR;
        if(isOrthogonalRotation) {
            scaledImageWidth *= fitScale;
            scaledImageHeight *= fitScale;
        }

        float newTransX = 0;
        float newTransY = 0;
        // Margins the centered image would leave on each side; negative means it overflows the
        // canvas.
        float w = (cw - scaledImageWidth) / 2;
        float h = (ch - scaledImageHeight) / 2;
        // Pan that brings the crop center to the canvas center: at finalR 2 the image is 2000
        // wide, and a crop centered at 0.3 gives (0.5 - 0.3) * 2000 = 400.
        newTransX = (0.5f - cropCenterX) * scaledImageWidth;
        newTransY = (0.5f - cropCenterY) * scaledImageHeight;

        // keep the scaled image covering the canvas
        if(w < 0) {
            // With w = -500 a pan above 500 would show empty canvas at the left, so it is capped:
            // a crop centered at 0.1 asks for 800 and gets 500; the next test caps the right side
            // the same way.
            if(w+newTransX > 0)
                newTransX = 0-w;
            if(w+scaledImageWidth+newTransX < cw)
                newTransX = cw - (w+scaledImageWidth);
        }
        else
            newTransX = 0;

        // Same rule vertically; on either axis an image that fits inside the canvas gets no pan
        // and stays centered.
        if(h < 0) {
            if(h+newTransY > 0)
                newTransY = 0-h;
            if(h+scaledImageHeight+newTransY < ch)
                newTransY = ch - (h+scaledImageHeight);
        }
        else
            newTransY = 0;

        // A previous fit animation is stopped so the new one starts from the values currently
        // shown.
        if(cropAnimator != null)
            cropAnimator.cancel();

        // The three values animate together over 350 ms with deceleration, from the current scale
        // and pan to the planned ones.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("scale", scale, finalR),
                PropertyValuesHolder.ofFloat("transx", transX, newTransX),
                PropertyValuesHolder.ofFloat("transy", transY, newTransY)
        );
        animator.addUpdateListener(new AnimationUpdateHandler(this, 4));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(350);
        cropAnimator = animator;
        animator.start();

        // Restores imageMatrix and imageRect for the angle currently on screen, undoing the
        // planning call above.
        updateImageMatrix(this.rotateDegree);
    }

    /**
     * Rebuilds imageMatrix and imageRect for the given angle; the angle only picks the fit factor,
     * since the turn itself is applied in applyRotationToCanvas and onDraw.
     */
    public final void updateImageMatrix(float rotateDegree) {
        Rect drawableBound = getDrawableRenderBound();
        int imgWidth = drawableBound.width();
        int imageHeight = drawableBound.height();
        // Offsets center the bound in the canvas; integer division drops half pixels.
        int offsetX = (getCanvasWidth() - imgWidth) / 2;
        int offsetY = (getCanvasHeight() - imageHeight) / 2;

        float fitScale = 1.0f;

        // Odd quarter turns use the full fit factor; multiples of 180, including 0, keep 1.
        if(isOrthogonalRotation(rotateDegree))
            fitScale = this.fitScale;
        else if(rotateDegree % 90 != 0) {
            // blend the fit scale while the rotation is between two right angles
            float cw = (float)Math.ceil(rotateDegree / 90.0f) * 90;
            // cw here is an angle, the nearest right angle at or above rotateDegree, and t its
            // distance in quarter turns. Example: 30 degrees gives cw = 90 and t ≈ 0.67, going
            // from 1 toward fitScale since 90 is an odd quarter turn; 120 degrees gives cw = 180,
            // from fitScale toward 1.
            float t = Math.abs(rotateDegree - cw) / 90.0f;
            float from = isOrthogonalRotation(cw) ? 1.0f : this.fitScale;
            float to = isOrthogonalRotation(cw) ? this.fitScale : 1.0f;
            fitScale = d0.scaleAndShift(from, to, t, to);
        }

        imageMatrix.reset();

        // The pre-operations compose so a point is scaled about the bound's center, then panned,
        // then offset, which keeps the pan in unscaled canvas pixels.
        imageMatrix.preTranslate(offsetX, offsetY);
        imageMatrix.preTranslate(transX, transY);
        imageMatrix.preScale(scale * fitScale, scale * fitScale, imgWidth / 2, imageHeight / 2);

        // imageRect is the bound after this mapping, in unrotated canvas space.
        imageRect.set(drawableBound);
        imageMatrix.mapRect(imageRect);
    }

    /**
     * Runs once after setImage: fits the image's aspect into the suggested size and derives
     * fitScale for quarter-turned display. Example: canvas 1000x800 and a 2000x1000 image give a
     * bound of 1000x500; turned, it must fit as 400x800, so fitScale = min(800 / 1000, 400 / 500)
     * = 0.8.
     */
    public void computeFitScale(int suggestedWidth, int suggestedHeight) {
        if(!needsLayout)
            return;

        int imageWidth = image.getIntrinsicWidth();
        int imageHeight = image.getIntrinsicHeight();

        int w = suggestedWidth;
        int h = suggestedHeight;
        // A Drawable reports -1 for a size it lacks; then the bound fills the whole suggested area
        // and fitScale compares the area's sides.
        if(imageWidth != -1 && imageHeight != -1) {
            float ratio = imageWidth / (float)imageHeight;
            float viewRatio = suggestedWidth / (float) suggestedHeight;
            // An image wider than the view keeps the full width and shrinks its height; otherwise
            // it keeps the full height.
            if (ratio > viewRatio) {
                h = (int) (suggestedWidth / ratio);
            } else {
                w = (int) (suggestedHeight * ratio);
            }
        }

        drawableRenderBound.set(0, 0, w, h);

        // fit of the image when it is turned by 90 degrees
        int rotatedWidth = suggestedWidth;
        int rotatedHeight = suggestedHeight;
        // The same fit with the image's sides swapped, as it looks after a quarter turn.
        if(imageHeight != -1 && imageWidth != -1) {
            float ratio = imageHeight / (float)imageWidth;
            float viewRatio = suggestedWidth / (float)suggestedHeight;
            if (ratio > viewRatio)
                rotatedHeight = (int) (suggestedWidth / ratio);
            else
                rotatedWidth = (int) (suggestedHeight * ratio);
        }

        // Scaled by fitScale and turned, the bound's width fills rotatedHeight or its height fills
        // rotatedWidth, whichever is tighter.
        fitScale = Math.min((float) rotatedHeight / drawableRenderBound.width(), (float) rotatedWidth / drawableRenderBound.height());

        // Refreshes the matrix so the new bound and factor take effect in this same draw.
        updateImageMatrix(rotateDegree);

        this.needsLayout = false;
    }

    /**
     * Draws in stages: the image under rotation and imageMatrix, a dim layer with the crop area
     * cleared, and then the frame and handles in the rotated, image-relative space.
     */
    @Override
    public void onDraw(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int canvasWidth = right - paddingLeft;
        int canvasHeight = bottom - paddingTop;

        // The padded-in size is the area the image is fitted into.
        computeFitScale(canvasWidth, canvasHeight);

        if(image == null)
            return;

        Rect imageBounds = getDrawableRenderBound();

        canvas.save();
        // Clipping to the padded area keeps a zoomed image from drawing over the padding.
        canvas.clipRect(paddingLeft, paddingTop, right, bottom);
        canvas.translate(paddingLeft, paddingTop);

        applyRotationToCanvas(canvas);

        image.setBounds(getDrawableRenderBound());
        image.draw(canvas);

        canvas.restore();

        // mappedImageRect is the image's box before rotation; the crop, frame and handles are
        // placed relative to its top-left and then turned with the same rotation.
        mappedImageRect.set(imageBounds);
        imageMatrix.mapRect(mappedImageRect);

        // Dim and hole go into an offscreen layer so the CLEAR paint erases only the dim, leaving
        // the image visible through the crop area.
        int clip = canvas.saveLayer(paddingLeft, paddingTop, right, bottom, null);

        int save = canvas.save();
        canvas.translate(paddingLeft, paddingTop);
        applyRotationToCanvas(canvas);
        // The dim covers the image's own rect under the same transform, so it follows zoom, pan
        // and rotation.
        canvas.drawRect(imageBounds, dimPaint);

        canvas.restoreToCount(save);

        RectF cropRect = cropRectLayer.rect;
        // Normalized crop scaled by the mapped image size: 0.2 to 0.6 across a 1000-pixel-wide
        // image gives 200 to 600.
        cropRectScreen.set(
                mappedImageRect.width() * cropRect.left,
                mappedImageRect.height() * cropRect.top,
                mappedImageRect.width() * cropRect.right,
                mappedImageRect.height() * cropRect.bottom
        );

        canvas.translate(paddingLeft, paddingTop);
        // Rotating about the canvas center and then moving to the mapped image's corner puts crop
        // pixels where the image was drawn, because applyRotationToCanvas also rotates last.
        canvas.rotate(rotateDegree, canvasWidth / 2f, canvasHeight / 2f);
        canvas.translate(mappedImageRect.left, mappedImageRect.top);
        canvas.drawRect(cropRectScreen, clearPaint);
        // Compositing the layer back shows the dim everywhere except the cleared crop.
        canvas.restoreToCount(clip);

        canvas.save();
        canvas.translate(paddingLeft, paddingTop);
        canvas.restore();


        canvas.save();
        canvas.translate(paddingLeft, paddingTop);
        canvas.rotate(rotateDegree, canvasWidth / 2f, canvasHeight / 2f);
        canvas.translate(mappedImageRect.left, mappedImageRect.top);

        // crop frame and edge handles
        CropRectLayer layer = cropRectLayer;
        // Layer size in whole pixels; frame and handle positions come from the normalized rect
        // times these.
        int layerWidth = (int) mappedImageRect.width();
        int layerHeight = (int) mappedImageRect.height();
        // Nothing is drawn for an empty crop rect.
        if (!layer.rect.isEmpty()) {
            Drawable frame;
            // The active frame is shown while an edge or corner is being dragged.
            if (layer.resizeMode != CropResizeMode.None) {
                frame = layer.activeFrameDrawable;
            } else {
                frame = layer.frameDrawable;
            }
            if (frame != null) {
                RectF frameRect = layer.rect;
                int frameLeft = (int) (frameRect.left * layerWidth);
                int frameTop = (int) (frameRect.top * layerHeight);
                int frameRight = (int) (layerWidth * frameRect.right);
                int frameBottom = (int) (layerHeight * frameRect.bottom);
                // A nine-patch's padding is added outside the crop so its content area, not its
                // outer edge, lines up with the crop.
                if (frame instanceof NinePatchDrawable) {
                    ((NinePatchDrawable) frame).getPadding(layer.framePadding);
                    Rect padding = layer.framePadding;
                    frame.setBounds(frameLeft - padding.left, frameTop - padding.top,
                            frameRight + padding.right, frameBottom + padding.bottom);
                } else {
                    frame.setBounds(frameLeft, frameTop, frameRight, frameBottom);
                }
                frame.draw(canvas);
            }

            Drawable leftHandle = layer.leftHandle;
            Drawable topHandle = layer.topHandle;
            Drawable rightHandle = layer.rightHandle;
            Drawable bottomHandle = layer.bottomHandle;
            RectF handleRect = layer.rect;
            // Handles on sides included in the layer's resize mode switch to their active
            // drawables.
            if (layer.resizeMode != CropResizeMode.None) {
                if (CropResizeMode.isContainLeft(layer.resizeMode))
                    leftHandle = layer.leftActiveHandle;
                if (CropResizeMode.isContainRight(layer.resizeMode))
                    rightHandle = layer.rightActiveHandle;
                if (CropResizeMode.isContainTop(layer.resizeMode))
                    topHandle = layer.topActiveHandle;
                if (CropResizeMode.isContainBottom(layer.resizeMode))
                    bottomHandle = layer.bottomActiveHandle;
            }

            // Handles are placed relative to the crop's top-left, and this translation is undone
            // after the last handle.
            float handleOffsetX = handleRect.left * layerWidth;
            float handleOffsetY = handleRect.top * layerHeight;
            canvas.translate(handleOffsetX, handleOffsetY);
            int rectWidth = (int) (handleRect.width() * layerWidth);
            int rectHeight = (int) (handleRect.height() * layerHeight);

            if (leftHandle != null) {
                int handleWidth = leftHandle.getIntrinsicWidth();
                int handleHeight = leftHandle.getIntrinsicHeight();
                // The left handle straddles x = 0, half its width on each side, and is vertically
                // centered on the side.
                int handleLeft = -handleWidth / 2;
                int handleTop = (rectHeight - handleHeight) / 2;
                AnimIconUtils.drawScaledDrawable(handleHeight, handleTop, leftHandle, handleLeft, handleTop, handleWidth + handleLeft, canvas);
            }
            if (topHandle != null) {
                int handleWidth = topHandle.getIntrinsicWidth();
                int handleHeight = topHandle.getIntrinsicHeight();
                // The top handle straddles y = 0 and is centered along the top side.
                int handleLeft = (rectWidth - handleWidth) / 2;
                int handleTop = -handleHeight / 2;
                AnimIconUtils.drawScaledDrawable(handleHeight, handleTop, topHandle, handleLeft, handleTop, handleWidth + handleLeft, canvas);
            }
            if (rightHandle != null) {
                int handleWidth = rightHandle.getIntrinsicWidth();
                int handleHeight = rightHandle.getIntrinsicHeight();
                // Right and bottom handles straddle x = rectWidth and y = rectHeight in the same
                // way.
                int handleLeft = rectWidth - handleWidth / 2;
                int handleTop = (rectHeight - handleHeight) / 2;
                AnimIconUtils.drawScaledDrawable(handleHeight, handleTop, rightHandle, handleLeft, handleTop, handleWidth + handleLeft, canvas);
            }
            if (bottomHandle != null) {
                int handleWidth = bottomHandle.getIntrinsicWidth();
                int handleHeight = bottomHandle.getIntrinsicHeight();
                int handleLeft = (rectWidth - handleWidth) / 2;
                int handleTop = rectHeight - handleHeight / 2;
                AnimIconUtils.drawScaledDrawable(handleHeight, handleTop, bottomHandle, handleLeft, handleTop, handleWidth + handleLeft, canvas);
            }
            canvas.translate(-handleOffsetX, -handleOffsetY);

            RectF cornerRect = layer.rect;
            CropResizeMode cornerMode = layer.resizeMode;
            if (cornerMode != CropResizeMode.None) {
                if (CropResizeMode.isContainTop(cornerMode))
                    CropResizeMode.isContainLeft(layer.resizeMode);
                if (CropResizeMode.isContainTop(layer.resizeMode))
                    CropResizeMode.isContainRight(layer.resizeMode);
                if (CropResizeMode.isContainBottom(layer.resizeMode))
                    CropResizeMode.isContainLeft(layer.resizeMode);
                if (CropResizeMode.isContainBottom(layer.resizeMode))
                    CropResizeMode.isContainRight(layer.resizeMode);
            }
            float cornerOffsetX = cornerRect.left * layerWidth;
            float cornerOffsetY = cornerRect.top * layerHeight;
            canvas.translate(cornerOffsetX, cornerOffsetY);
            cornerRect.width();
            cornerRect.height();
            canvas.translate(-cornerOffsetX, -cornerOffsetY);
        }

        canvas.restore();
    }

    /**
     * A touch that misses the crop on ACTION_DOWN returns false, so the view stops receiving that
     * gesture; otherwise down picks a move or resize, each move applies it, and lifting the owning
     * pointer starts the fit animation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x=0, y=0;

        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {

                // Only the first pointer can start a gesture; its position is truncated and mapped
                // into unrotated canvas space, where imageRect lives.
                activePointerId = event.getPointerId(0);
                x = event.getX(0);
                y = event.getY(0);
                x = (int)x;
                y = (int)y;
                touchPoints[0] = x;
                touchPoints[1] = y;
                toImageCoordinates(touchPoints);
                x = (int)touchPoints[0];
                y = (int)touchPoints[1];

                lastTouchPoint.set((int)x,(int)y);

                {
                    // Crop in canvas pixels grown by the outer padding; a touch outside this box
                    // starts no operation.
                    RectF cropRect = cropRectLayer.rect;
                    hitRect.set(
                            imageRect.left + imageRect.width()*cropRect.left,
                            imageRect.top + imageRect.height()*cropRect.top,
                            imageRect.left + imageRect.width()*cropRect.right,
                            imageRect.top + imageRect.height()*cropRect.bottom
                    );

                    hitRect.inset(-outerTouchPadding, -outerTouchPadding);

                    if(!hitRect.contains(x, y)) {
                        touchOperation = TouchOperation.None;
                    }
                    else {
                        cropRect = cropRectLayer.rect;
                        hitRect.set(
                                imageRect.left + imageRect.width()*cropRect.left,
                                imageRect.top + imageRect.height()*cropRect.top,
                                imageRect.left + imageRect.width()*cropRect.right,
                                imageRect.top + imageRect.height()*cropRect.bottom
                        );

                        // Shrinking by the inner padding leaves a core where a touch drags the
                        // whole rect; the ring between the core and the outer box resizes.
                        hitRect.inset(innerTouchPadding, innerTouchPadding);
                        if(hitRect.contains(x, y)) {
                            touchOperation = TouchOperation.MoveCropRect;
                            cacheCropRect();
                        }
                        else {
                            cropRect = cropRectLayer.rect;

                            CropResizeMode mode;

                            // Corners are tried first and in this order, so where boxes overlap
                            // the earlier one wins, then the four sides; a ring touch near none of
                            // them yields mode None but still counts as a resize.
                            if(isPointNearEdge(cropRect.left, cropRect.top, x, y, Position.Left, Position.Top)) {
                                mode = CropResizeMode.LeftTop;
                            }
                            else if(isPointNearEdge(cropRect.right, cropRect.top, x, y, Position.Right, Position.Top)) {
                                mode = CropResizeMode.RightTop;
                            }
                            else if(isPointNearEdge(cropRect.left, cropRect.bottom, x, y, Position.Left, Position.Bottom)) {
                                mode = CropResizeMode.LeftBottom;
                            }
                            else if(isPointNearEdge(cropRect.right, cropRect.bottom, x, y, Position.Right, Position.Bottom)) {
                                mode = CropResizeMode.RightBottom;
                            }
                            else if(isPointNearSide(cropRect.left, cropRect.left, cropRect.top, cropRect.bottom, (int) x, (int) y, Position.Left)) {
                                mode = CropResizeMode.Left;
                            }
                            else if(isPointNearSide(cropRect.left, cropRect.right, cropRect.top, cropRect.top, (int) x, (int) y, Position.Top)) {
                                mode = CropResizeMode.Top;
                            }
                            else if(isPointNearSide(cropRect.right, cropRect.right, cropRect.top, cropRect.bottom, (int) x, (int) y, Position.Right)) {
                                mode = CropResizeMode.Right;
                            }
                            else if(isPointNearSide(cropRect.left, cropRect.right, cropRect.bottom, cropRect.bottom, (int) x, (int) y, Position.Bottom)) {
                                mode = CropResizeMode.Bottom;
                            }
                            else
                                mode = CropResizeMode.None;

                            // Crop in canvas pixels again, since the hit tests overwrote hitRect;
                            // cropRect now refers to that pixel rect.
                            cropRect = cropRectLayer.rect;
                            hitRect.set(
                                    imageRect.left + imageRect.width()*cropRect.left,
                                    imageRect.top + imageRect.height()*cropRect.top,
                                    imageRect.left + imageRect.width()*cropRect.right,
                                    imageRect.top + imageRect.height()*cropRect.bottom
                            );
                            cropRect = hitRect;

                            CropResizeMode finalMode = mode;

                            // For a corner, the edge nearer the touch is kept: |x - left| against
                            // |y - top|, with ties going to the side edge. A touch 5 px right of
                            // and 12 px below the left-top corner picks Left.
                            if(mode == CropResizeMode.LeftTop) {
                                finalMode = distance(x, cropRect.top, cropRect.left, cropRect.top)
                                        <= distance(cropRect.left, y, cropRect.left, cropRect.top)
                                        ? CropResizeMode.Left : CropResizeMode.Top;
                            }
                            else if(mode == CropResizeMode.LeftBottom) {
                                finalMode = distance(x, cropRect.bottom, cropRect.left, cropRect.bottom)
                                        <= distance(cropRect.left, y, cropRect.left, cropRect.bottom)
                                        ? CropResizeMode.Left : CropResizeMode.Bottom;
                            }
                            else if(mode == CropResizeMode.RightTop) {
                                finalMode = distance(x, cropRect.top, cropRect.right, cropRect.top)
                                        <= distance(cropRect.right, y, cropRect.right, cropRect.top)
                                        ? CropResizeMode.Right : CropResizeMode.Top;
                            }
                            else if(mode == CropResizeMode.RightBottom) {
                                finalMode = distance(x, cropRect.bottom, cropRect.right, cropRect.bottom)
                                        <= distance(cropRect.right, y, cropRect.right, cropRect.bottom)
                                        ? CropResizeMode.Right : CropResizeMode.Bottom;
                            }

                            // resizeMode gets the single edge while the layer keeps the corner,
                            // which drives drawing and resizing without a fixed ratio.
                            resizeMode = finalMode;

                            cropRectLayer.resizeMode = mode;

                            touchOperation = TouchOperation.ResizeCropRect;

                            // Every later move recomputes from this starting rect.
                            startCropRect.set(cropRectLayer.rect);
                            cacheCropRect();
                        }
                    }
                }

                invalidate();

                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {

                // Only lifting the pointer that started the gesture ends it; other pointers going
                // up are ignored.
                final int pointerIndex = event.getActionIndex();
                final int pointerId = event.getPointerId(pointerIndex);
                if (activePointerId == pointerId) {

                    // A finished resize clears the layer's mode so the frame and handles return to
                    // their normal drawables; then the view zooms toward the new crop and caches
                    // it for the current parity.
                    if (touchOperation != TouchOperation.None) {
                        if (touchOperation == TouchOperation.ResizeCropRect)
                            cropRectLayer.resizeMode = CropResizeMode.None;
                        animateFitToBounds();
                        cacheCropRect();
                    }

                    invalidate();
                    activePointerId = -1;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                if (touchOperation == TouchOperation.None)
                    break;

                // For ACTION_MOVE getActionIndex returns 0, so the gesture is followed while its
                // pointer is at index 0.
                final int pointerIndex = event.getActionIndex();
                final int pointerId = event.getPointerId(pointerIndex);
                if (activePointerId == pointerId) {
                    x = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);
                    x = (int)x;
                    y = (int)y;
                    touchPoints[0] = x;
                    touchPoints[1] = y;
                    toImageCoordinates(touchPoints);
                    x = (int)touchPoints[0];
                    y = (int)touchPoints[1];

                    // Deltas are taken in unrotated space, so dragging moves the crop along the
                    // image's axes at every quarter turn.
                    int dx = (int) (x - lastTouchPoint.x);
                    int dy = (int) (y - lastTouchPoint.y);
                    lastTouchPoint.set((int)x, (int)y);

                    if (touchOperation == TouchOperation.MoveCropRect) {

                        RectF cropRect = cropRectLayer.rect;

                        // Pixel delta over displayed image size gives a normalized delta: 40 px on
                        // an 800-px-wide image moves the crop by 0.05.
                        float left = cropRect.left + dx / imageRect.width();
                        float top = cropRect.top + dy / imageRect.height();
                        float cw = cropRect.width();
                        float ch = cropRect.height();

                        // Clamps keep the whole rect inside the image at its current size; a width
                        // of 0.3 caps left at 0.7.
                        if (left < 0)
                            left = 0;

                        if (left + cw > 1)
                            left = 1 - cw;

                        if (top < 0)
                            top = 0;

                        if (top + ch > 1)
                            top = 1 - ch;

                        cropRect.offsetTo(left, top);

                        cropChanged = (cropChanged == false) ? true : cropChanged;

                    } else if (touchOperation == TouchOperation.ResizeCropRect) {

                        // Touch as a normalized position on the image, clamped to the image.
                        float rx = (x - imageRect.left) / imageRect.width();
                        float ry = (y - imageRect.top) / imageRect.height();

                        if (rx < 0)
                            rx = 0;

                        if (rx > 1)
                            rx = 1;
                        if (ry < 0)
                            ry = 0;

                        if (ry > 1)
                            ry = 1;

                        // The smallest crop is cornerTouchSize screen pixels in normalized units:
                        // 40 px on an 800-px-wide image is 0.05.
                        float minCropRectWidth = cornerTouchSize / imageRect.width();
                        float minCropRectHeight = cornerTouchSize / imageRect.height();

                        RectF resizeRect = this.resizeRect;
                        // Starting from startCropRect each time makes the result depend only on
                        // the current touch, not on earlier moves.
                        resizeRect.set(startCropRect);

                        boolean forceClear = false;
                        CropResizeMode currentMode = cropRectLayer.resizeMode;
                        // With a fixed ratio only the nearer edge of a grabbed corner follows the
                        // finger and the other is derived below; without it a corner moves both
                        // edges.
                        CropResizeMode mode = keepAspectRatio ? resizeMode : currentMode;

                        // Each dragged edge goes to the touch but stops one minimum size short of
                        // the opposite edge; forceClear records that this limit was hit.
                        if (CropResizeMode.isContainLeft(mode) == true) {
                            resizeRect.left = rx;
                            if (resizeRect.left + minCropRectWidth > resizeRect.right) {
                                resizeRect.left = resizeRect.right - minCropRectWidth;
                                forceClear = true;
                            }
                        }

                        if (CropResizeMode.isContainRight(mode) == true) {
                            resizeRect.right = rx;
                            if (resizeRect.right - minCropRectWidth < resizeRect.left) {
                                resizeRect.right = resizeRect.left + minCropRectWidth;
                                forceClear = true;
                            }
                        }

                        if (CropResizeMode.isContainTop(mode) == true) {
                            resizeRect.top = ry;
                            if (resizeRect.top + minCropRectHeight > resizeRect.bottom) {
                                resizeRect.top = resizeRect.bottom - minCropRectHeight;
                                forceClear = true;
                            }
                        }

                        if (CropResizeMode.isContainBottom(mode) == true) {
                            resizeRect.bottom = ry;
                            if (resizeRect.bottom - minCropRectHeight < resizeRect.top) {
                                resizeRect.bottom = resizeRect.top + minCropRectHeight;
                                forceClear = true;
                            }
                        }

                        // Ratio handling uses crh, the start rect's normalized width over height,
                        // with one branch for a corner grab and one for a single side.
                        if(keepAspectRatio) {
                            if(CropResizeMode.isTwoWay(currentMode)) {
                                // For a corner where the finger drives width, the height becomes
                                // width / crh, growing from the fixed edge. Example: start 0.2 to
                                // 0.6 by 0.2 to 0.4 gives crh = 2; dragging the right-bottom
                                // corner's right edge to 0.8 makes width 0.6, height 0.3 and
                                // bottom 0.5.
                                float crh = startCropRect.width() / startCropRect.height();

                                if (CropResizeMode.isContainLeft(resizeMode) || CropResizeMode.isContainRight(resizeMode)) {
                                    float h = resizeRect.width() / crh;
                                    if (CropResizeMode.isContainTop(currentMode)) {
                                        // If the height would pass the image top, the rect is
                                        // emptied when the size limit was also hit; otherwise top
                                        // is pinned at 0 and the width recomputed from the room
                                        // left, kept at least the minimum and anchored at the
                                        // start rect's opposite side.
                                        if (resizeRect.bottom - h < 0) {
                                            if (forceClear)
                                                resizeRect.setEmpty();
                                            else {
                                                resizeRect.top = 0;
                                                float w = resizeRect.bottom * crh;
                                                if (h < 1 && w < minCropRectWidth)
                                                    w = minCropRectWidth;
                                                if (CropResizeMode.isContainLeft(currentMode))
                                                    resizeRect.left = startCropRect.right - w;
                                                else if (CropResizeMode.isContainRight(currentMode))
                                                    resizeRect.right = startCropRect.left + w;
                                            }
                                        } else
                                            resizeRect.top = resizeRect.bottom - h;
                                    } else if (CropResizeMode.isContainBottom(currentMode)) {
                                        if (resizeRect.top + h > 1) {
                                            if (forceClear)
                                                resizeRect.setEmpty();
                                            else {
                                                resizeRect.bottom = 1;
                                                float w = (1 - resizeRect.top) * crh;
                                                if (h < 1 && w < minCropRectWidth)
                                                    w = minCropRectWidth;
                                                if (CropResizeMode.isContainLeft(currentMode))
                                                    resizeRect.left = startCropRect.right - w;
                                                else if (CropResizeMode.isContainRight(currentMode))
                                                    resizeRect.right = startCropRect.left + w;
                                            }
                                        } else
                                            resizeRect.bottom = resizeRect.top + h;
                                    }
                                } else if (CropResizeMode.isContainTop(resizeMode) || CropResizeMode.isContainBottom(resizeMode)) {

                                    // Mirror case: the finger drives height and the width follows
                                    // as height * crh, pinned to the image's left or right edge
                                    // when it would overflow.
                                    float w = resizeRect.height() * crh;

                                    if (CropResizeMode.isContainLeft(currentMode)) {
                                        if (resizeRect.right - w < 0) {
                                            if (forceClear)
                                                resizeRect.setEmpty();
                                            else {
                                                resizeRect.left = 0;
                                                float h = resizeRect.right / crh;
                                                if (w < 1 && h < minCropRectHeight)
                                                    h = minCropRectHeight;
                                                if (CropResizeMode.isContainTop(currentMode))
                                                    resizeRect.top = startCropRect.bottom - h;
                                                else if (CropResizeMode.isContainBottom(currentMode))
                                                    resizeRect.bottom = startCropRect.top + h;
                                            }
                                        } else
                                            resizeRect.left = resizeRect.right - w;
                                    } else if (CropResizeMode.isContainRight(currentMode)) {
                                        if (resizeRect.left + w > 1) {
                                            if (forceClear)
                                                resizeRect.setEmpty();
                                            else {
                                                resizeRect.right = 1;
                                                float h = (1 - resizeRect.left) / crh;
                                                if (w < 1 && h < minCropRectHeight)
                                                    h = minCropRectHeight;
                                                if (CropResizeMode.isContainTop(currentMode))
                                                    resizeRect.top = startCropRect.bottom - h;
                                                else if (CropResizeMode.isContainBottom(currentMode))
                                                    resizeRect.bottom = startCropRect.top + h;
                                            }
                                        } else
                                            resizeRect.right = resizeRect.left + w;
                                    }
                                }
                            }
                            else {
                                // For a single side, the other dimension is recomputed from the
                                // ratio and centered on the start rect's center. Here w is a
                                // height, width / crh; above 1 it cannot fit, so the rect is
                                // emptied or fills the full height with width crh anchored at the
                                // opposite side.
                                float crh = startCropRect.width() / startCropRect.height();
                                if (CropResizeMode.isContainLeft(currentMode) || CropResizeMode.isContainRight(currentMode)) {
                                    float w = resizeRect.width() / crh;
                                    if(w > 1) {
                                        if(forceClear) {
                                            resizeRect.setEmpty();
                                        }
                                        else {
                                            resizeRect.top = 0;
                                            resizeRect.bottom = 1;
                                            if (CropResizeMode.isContainLeft(currentMode))
                                                resizeRect.left = startCropRect.right - crh * 1;
                                            else if (CropResizeMode.isContainRight(currentMode))
                                                resizeRect.right = startCropRect.left + crh * 1;
                                        }
                                    }
                                    else {
                                        // Centering can push past 0 or 1; the rect is shifted back
                                        // inside without changing its size.
                                        float newTop = startCropRect.centerY() - w / 2;
                                        resizeRect.top = newTop;
                                        resizeRect.bottom = newTop + w;
                                        if (resizeRect.top < 0)
                                            resizeRect.offset(0, -resizeRect.top);
                                        else if(resizeRect.bottom > 1)
                                            resizeRect.offset(0, -(resizeRect.bottom - 1));
                                    }
                                } else if (CropResizeMode.isContainTop(currentMode) || CropResizeMode.isContainBottom(currentMode)) {
                                    // Same for a top or bottom drag: here w is a width, height *
                                    // crh, and above 1 the rect fills the full width with height 1
                                    // / crh.
                                    float w = resizeRect.height() * crh;
                                    if(w > 1) {
                                        if(forceClear) {
                                            resizeRect.setEmpty();
                                        }
                                        else {
                                            resizeRect.left = 0;
                                            resizeRect.right = 1;
                                            if (CropResizeMode.isContainTop(currentMode))
                                                resizeRect.top = startCropRect.bottom - 1 / crh;
                                            else if (CropResizeMode.isContainBottom(currentMode))
                                                resizeRect.bottom = startCropRect.top + 1 / crh;
                                        }
                                    }
                                    else {
                                        float newLeft = startCropRect.centerX() - w / 2;
                                        resizeRect.left = newLeft;
                                        resizeRect.right = newLeft + w;
                                        if (resizeRect.left < 0)
                                            resizeRect.offset(-resizeRect.left, 0);
                                        else if(resizeRect.right > 1)
                                            resizeRect.offset(-(resizeRect.right - 1), 0);
                                        else if(resizeRect.bottom > 1)
                                            resizeRect.offset(0, -(resizeRect.bottom - 1));
                                    }
                                }
                            }
                        }

                        // An empty rect means the limits could not be met on this move, so the
                        // crop keeps its previous value.
                        if (!resizeRect.isEmpty())
                            cropRectLayer.rect.set(resizeRect);

                        cropChanged = (cropChanged == false) ? true : cropChanged;
                    }

                    invalidate();
                }
                break;
            }
        }
        // Returning true keeps the gesture's events coming while an operation is set.
        return (touchOperation == TouchOperation.None) ? false : true;
    }

    /**
     * A new image schedules a refit on the next draw; the crop rect is kept, since it is in
     * normalized units.
     */
    public void setImage(Drawable image) {
        this.image = image;
        needsLayout = true;
        invalidate();
    }

    /**
     * Turns to a new angle, normalized into 0 to 360, while animating the crop to a rect suited to
     * that orientation, then starts the fit animation.
     */
    public void setImageRotateDegree(float rotateDegree) {
        // Negative angles are lifted into range first because % keeps the sign: -90 becomes 270.
        while(rotateDegree < 0)
            rotateDegree += 360;

        rotateDegree = rotateDegree % 360;

        Rect drawableBound = getDrawableRenderBound();
        RectF beginRect = getCurrentCropRect();
        // The parity of quarter turns selects a cached rect; a half turn finds the current rect
        // and reuses it unchanged.
        int mode = (int) (rotateDegree / 90) % 2;
        RectF endRect = cropRectCache.get(mode);
        // With nothing cached the crop is turned: its pixel size is rescaled by the bound's side
        // ratio, shrunk if it no longer fits, and its sides swapped back into normalized units
        // about the same center. Example: bound 1000x500, a centered 0.4 by 0.2 crop is 400x100
        // pixels, scale 0.5 gives 200x50, and the new rect is 0.05 wide by 0.4 tall, at 0.475 to
        // 0.525 by 0.3 to 0.7.
        if(endRect == null) {
            float cx = beginRect.centerX();
            float cy = beginRect.centerY();
            float rw = beginRect.width();
            float rh = beginRect.height();

            float orgW = rw * drawableBound.width();
            float orgH = rh * drawableBound.height();

            float scale = 1;

            // Both branches reduce to a side ratio of the bound: for a wider crop, rw * H / (rw *
            // W) = H / W.
            if(beginRect.width() > beginRect.height()) {
                float ratio = rw * drawableBound.height() / orgW;
                scale = ratio;
            }
            else {
                float ratio = rh * drawableBound.width() / orgH;
                scale = ratio;
            }

            rh = orgH * scale;
            rw = orgW * scale;
            float cRatio = 1;
            // cRatio shrinks both sides by the same factor when either exceeds the bound side it
            // will lie along after the turn.
            if(rh > drawableBound.width() || rw > drawableBound.height()) {
                float v1 = rh/drawableBound.width();
                float v2 = rw/drawableBound.height();
                cRatio = Math.max(v1, v2);
            }

            // width and height swap places in the rotated image
            float rotatedWidth = rh / cRatio / drawableBound.width();
            rh = rw / cRatio / drawableBound.height();
            rw = rotatedWidth;

            // The center is kept, then clamped so the rect stays inside 0 to 1.
            float cropNormalizeRectX = cx - rw / 2;
            float cropNormalizeRectY = cy - rh / 2;

            if(cropNormalizeRectX < 0)
                cropNormalizeRectX = 0;
            else if(cropNormalizeRectX+rw > 1)
                cropNormalizeRectX = 1 - rw;

            if(cropNormalizeRectY < 0)
                cropNormalizeRectY = 0;
            else if(cropNormalizeRectY+rh > 1)
                cropNormalizeRectY = 1 - rh;

            endRect = new RectF(
                    cropNormalizeRectX,
                    cropNormalizeRectY,
                    cropNormalizeRectX + rw,
                    cropNormalizeRectY + rh);
        }
        if(rotateAnimator != null)
            rotateAnimator.cancel();

        // rotate along the shorter way
        float beginRotateDegree = this.rotateDegree % 360;
        float endRotateDegree = rotateDegree;
        // Example: from 270 to 0 the end becomes 360 and the image turns 90 degrees forward; from
        // 0 to 270 the start becomes 360 and it turns back to 270, so the running angle can reach
        // 360.
        if(Math.abs(beginRotateDegree - endRotateDegree) > Math.abs(beginRotateDegree - (endRotateDegree + 360)))
            endRotateDegree += 360;
        else if(beginRotateDegree - endRotateDegree < 0) {
            if(Math.abs(beginRotateDegree - endRotateDegree) > Math.abs((beginRotateDegree + 360) - endRotateDegree))
                beginRotateDegree += 360;
        }
        // Stored before the animator starts so getImageRotateDegree reports the end angle while it
        // runs.
        targetRotateDegree = endRotateDegree;

        PropertyValuesHolder angleProp = PropertyValuesHolder.ofFloat("rotateDegree", beginRotateDegree, endRotateDegree);

        // The start value is copied before targetCropRect is overwritten, because during a running
        // rotation getCurrentCropRect returns targetCropRect itself.
        RectF beginCropRect = new RectF(getCurrentCropRect());
        targetCropRect.set(endRect);
        PropertyValuesHolder cropProp = PropertyValuesHolder.ofObject("cropRect",
                new RectFEvaluator(this), beginCropRect, targetCropRect);

        rotateAnimator = ValueAnimator.ofPropertyValuesHolder(angleProp, cropProp);
        rotateAnimator.addUpdateListener(new CropAnimatorUpdateListener(this, 3));
        rotateAnimator.setInterpolator(new DecelerateInterpolator());
        rotateAnimator.setDuration(350);

        // The end rect is cached under its parity, so a later half turn from here returns to this
        // exact rect.
        cropRectCache.put(mode, new RectF(endRect));

        // Started before animateFitToBounds so that call sees a running animator and plans with
        // targetRotateDegree and targetCropRect.
        rotateAnimator.start();

        animateFitToBounds();
    }

    /**
     * True for odd multiples of 90, such as 90, 270 or 450; false for 0, 180, 360 and for angles
     * between right angles, such as 45.
     */
    public boolean isOrthogonalRotation(float rotateDegree) {
        return (rotateDegree % 180 != 0) && (rotateDegree % 90 == 0);
    }

}
