/*
 * Shows an image in a view, dims everything outside a crop rectangle, and lets the user drag,
 * resize, quarter-turn and zoom to that crop. The crop rect lives in cropLayer as fractions (0 to
 * 1) of the unturned image. updateDrawableBounds fits the image into the view, and
 * updateDisplayMatrix turns the fit, pan and zoom into displayMatrix and displayRect, which both
 * onDraw and the touch hit tests read. Each touch is first mapped back into unturned image space.
 * ACTION_DOWN classifies it as a move, a resize or nothing, ACTION_MOVE applies it, and ACTION_UP
 * ends it with animateToFit. Animated images advance through FrameTask objects, which submit frame
 * decodes to a shared executor.
 */
package com.quabevik.aqua.launcher.app.animicon

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.room.d0
import app.animation.AnimIconUtils
import app.animation.AnimatorValueDispatcher
import app.animation.CropAnimatorUpdateListener
import app.animation.CropFrameLoader
import app.animation.RectFEvaluator
import com.quabevik.common.util.ThreadPoolManager
import io.reactivex.Single
import java.util.concurrent.Future
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Open so that a subclass can supply its own CropRectLayer through createCropRectLayer. Both
 * constructors require an AttributeSet, so the view is built from layout inflation.
 */
open class CropView : View {
    /**
     * Shared by every CropView instance. setImageBitmapForAsynchronous stores each new decode
     * future here and cancels the one it displaced.
     */
    companion object {
        // Pending frame decode per view, keyed by the view's hash code
        private val pendingDecodes = HashMap<Int, Future<*>>()
    }

    /**
     * The drawable that is actually painted. Set it only through setImage, which also raises
     * needsLayout so the fit is recomputed on the next draw. While it is null, onDraw paints
     * nothing and applyCropRect returns at once.
     */
    var image: Drawable? = null
        private set
    /**
     * While this reports frames, onTouchEvent swallows every touch and onDraw skips the crop frame
     * and handles.
     */
    @JvmField
    var animatedImage: AnimatedImage? = null
    /** True when the shown image was fetched from an http(s) source rather than a local one. */
    @JvmField
    var sourceRemote = false

    fun isSourceRemote() = sourceRemote
    /**
     * The angle the image is currently drawn at. applyCropRect and setImageRotateDegree reduce
     * their inputs into [0, 360). The rotation animation, however, can run toward
     * targetRotateDegree, which may be up to degree + 360, so readers reduce the angle with % 360
     * or by counting quarter turns.
     */
    var rotateDegree = 0f
    /**
     * Extra factor that fits the image into the view when it is turned by a quarter, relative to
     * its unturned fit. It is set in updateDrawableBounds and applied only at 90 and 270 degrees,
     * or blended between quarters.
     */
    private var baseScale = 1f
    /**
     * User zoom applied on top of the fit. applyCropRect and animateToFit clamp it to [1, 10].
     */
    var scale = 1f
    /**
     * Pan in view pixels, applied before the zoom in displayMatrix. The fitting code bounds it so
     * that, on an axis where the zoomed image is larger than the view, no gap appears inside the
     * view; on an axis where the image is smaller, the pan is zero.
     */
    var transX = 0f
    var transY = 0f
    /**
     * While this animator runs, getActiveCropRect returns animCropRect and imageRotateDegree
     * returns targetRotateDegree. Fitting done during the turn is therefore computed for its end
     * state.
     */
    private var rotateAnimator: ValueAnimator? = null
    /**
     * Cancelled before each new fit animation starts, so at most one fit animation from
     * animateToFit is running.
     */
    private var scaleAnimator: Animator? = null
    /**
     * When true, resizing keeps the width-to-height ratio that the crop rect had at touch down.
     */
    var keepAspect = false
    /**
     * Set on ACTION_DOWN and read by the later MOVE and UP events of the same gesture.
     * onTouchEvent returns true unless this is None.
     */
    private var touchOperation: TouchOperation? = null
    /**
     * Scratch pair reused for every mapTouchToImage call, so no array is allocated per event.
     */
    private val touchPoints = FloatArray(2)
    /**
     * Only the pointer that went down first drives moves. It is reset to INVALID_POINTER_ID when
     * that pointer lifts.
     */
    private var activePointerId = 0
    /**
     * The image fitted into the view at its aspect ratio, with its origin at 0,0. Centering is
     * added later by displayMatrix.
     */
    private val drawableBounds = Rect()
    /**
     * drawableBounds mapped through displayMatrix, that is, the on-screen rect of the unturned
     * image. Every hit test and every drag conversion between pixels and crop fractions measures
     * against it.
     */
    private val displayRect = RectF()
    /**
     * Previous touch position in unturned space, truncated to whole pixels. ACTION_MOVE derives
     * its deltas from it.
     */
    private val lastTouchPoint = Point()
    /**
     * Centers, pans and zooms the image but does not rotate it. computeDisplayMatrix adds the
     * rotation about the view center.
     */
    private val displayMatrix = Matrix()
    /**
     * Scratch rect used by onDraw to hold the image's on-screen rect without rotation.
     */
    private val transformedBounds = RectF()
    /**
     * Dirty flag raised when the image or the crop changes. updateDrawableBounds does nothing
     * until it is set, and clears it after refitting.
     */
    private var needsLayout = false
    /**
     * The task that will show the following frame. setImageFrame sets it before the decode for the
     * current frame is submitted.
     */
    var frameTask: FrameTask? = null
    /**
     * Prevents the frame loop from being started twice. restoreFrame clears it and restarts from
     * frame 0.
     */
    var frameRunning = false

    /**
     * Scratch matrix that computeDisplayMatrix refills on each use in onDraw.
     */
    private val rotationMatrix = Matrix()
    private val dimRect = RectF()
    /**
     * Half-opaque black paint, set in the constructor, used to dim the image outside the crop.
     */
    private val dimPaint = Paint()
    /**
     * The CLEAR transfer mode erases pixels, so shapes drawn with this paint punch holes in the
     * offscreen dim layer.
     */
    private val clearPaint = Paint()
    /**
     * Holds the crop rect in fractions of the unturned image, the current resize mode and the
     * frame, overlay and handle drawables. Almost every method that touches it does nothing when
     * it is null.
     */
    var cropLayer: CropRectLayer? = null
    /**
     * End value of the crop rect during a rotation animation. It is handed to the animator as the
     * target object.
     */
    private val animCropRect = RectF()

    /**
     * Working rect rebuilt from resizeStartRect on every move. Each move is therefore computed
     * from the touch-down rect and the current finger position, not by adding deltas.
     */
    private val resizeRect = RectF()
    /**
     * Copy of the crop rect taken at touch down. The resize math and the keepAspect ratio are both
     * based on it.
     */
    private val resizeStartRect = RectF()
    /**
     * Set once the user moves or resizes the crop. isCropEdited combines it with a non-zero
     * rotation.
     */
    private var cropChanged = false
    /**
     * End angle of the running or last rotation animation. It can exceed 360 so that the turn
     * takes the shorter way.
     */
    private var targetRotateDegree = 0f
    /**
     * 20dp expressed in screen pixels. Each resize converts it into a fraction of displayRect to
     * give the smallest allowed side.
     */
    private var minCropSize = 0f
    /**
     * For a corner grab, the single side nearer to the touch. With keepAspect it replaces the
     * corner mode, so only that side follows the finger and the other is derived from the ratio.
     */
    private var lastResizeMode: CropRectLayer.CropResizeMode? = null
    /**
     * How far hit zones reach inward, into the crop rect, in pixels.
     */
    private var touchInset = 0f
    /**
     * How far hit zones reach outward, past the crop rect, in pixels.
     */
    private var edgeHitSize = 0f
    /**
     * Scratch rect shared by all hit tests. Each test overwrites it, so its contents are valid
     * only right after the call that filled it.
     */
    private val hitRect = RectF()

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Alpha 0x7f is about half opacity, so the image stays visible under the dim.
        dimPaint.setARGB(0x7f, 0, 0, 0)
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        val metrics = resources.displayMetrics
        // Converted once with the display density, so these sizes stay the same physical size
        // across screens.
        minCropSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, metrics)
        touchInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, metrics)
        edgeHitSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, metrics)

        // A subclass's override of createCropRectLayer runs here, during construction, before that
        // subclass's own property initializers have run.
        cropLayer = createCropRectLayer()
        // The crop starts out covering the whole image.
        setCropRect(0f, 0f, 1f, 1f)
    }

    /**
     * Submits a CropFrameLoader for the frame to the shared image-decoding executor, passing the
     * time of the request.
     */
    private fun setImageBitmapForAsynchronous(frameIndex: Int) {
        val startTime = System.currentTimeMillis()
        val key = this@CropView.hashCode()

        // A newer decode request for this view cancels the previous one
        val future = pendingDecodes.put(key, ThreadPoolManager.getImageDecodingExecutor().submit(CropFrameLoader(this, frameIndex, startTime)))
        // put returns the future it replaced, if any. cancel(true) may interrupt that decode while
        // it is running.
        future?.cancel(true)
    }

    /**
     * Indices at or past getLoopCount wrap back to 0, and the queued FrameTask asks for index + 1.
     * Example: with a loop count of 3, a request for 3 shows frame 0 and queues a task for frame
     * 1.
     */
    private fun setImageFrame(frameIndex: Int) {
        val animatedImage = this@CropView.animatedImage ?: return
        val index = if (frameIndex >= animatedImage.getLoopCount()) 0 else frameIndex
        frameTask = FrameUpdateTask(index, this@CropView, index + 1)
        setImageBitmapForAsynchronous(index)
    }

    /**
     * preConcat makes displayMatrix act on points first: the image is fitted, panned and zoomed,
     * then turned as a whole about the view center. The center uses integer division, so an odd
     * width rounds down.
     */
    protected fun computeDisplayMatrix(outMatrix: Matrix) {
        outMatrix.reset()
        outMatrix.preRotate(rotateDegree, (width / 2).toFloat(), (height / 2).toFloat())
        outMatrix.preConcat(displayMatrix)
    }

    protected open fun createCropRectLayer(): CropRectLayer {
        return CropRectLayer()
    }

    /**
     * Returns the live crop rect unless a rotation animation is running, in which case it returns
     * that animation's end rect. Without a layer it returns a fresh empty RectF.
     */
    private fun getActiveCropRect(): RectF {
        return if (rotateAnimator?.isRunning == true) {
            animCropRect
        } else {
            cropLayer?.cropRect ?: RectF()
        }
    }

    private fun pointDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        return sqrt(dx * dx + dy * dy)
    }

    // Maps a touch point into the unrotated image space for the current quarter turn
    private fun mapTouchToImage(point: FloatArray) {
        // Rotation is counted in whole quarters: (degree / 90).toInt() truncates, so 135 counts as
        // 1, and % 4 folds 360 back to 0. A quarter count of 0, which covers 0 to 89 degrees,
        // leaves the point unchanged.
        val degree = rotateDegree
        // Turning by a quarter about the view center swaps the axes and shifts them by half the
        // difference between height and width. Example: width 800, height 1200 gives an offset of
        // 200, so at 90 degrees touch (100, 300) maps to (100, 900).
        val offset = ((height - width) / 2).toFloat()
        when ((degree / 90f).toInt() % 4) {
            1 -> {
                val px = point[0]
                point[0] = point[1] - offset
                point[1] = width - px + offset
            }
            2 -> {
                point[0] = width - point[0]
                point[1] = height - point[1]
            }
            3 -> {
                val py = point[1]
                point[1] = point[0] + offset
                point[0] = (height - py) - offset
            }
        }
    }

    private val isAnimatedImageRunning: Boolean
        get() = animatedImage?.hasFrames() == true

    /**
     * The crop in the drawable's intrinsic pixels, truncated toward zero, ignoring rotation.
     * Example: fractions (0.25, 0, 0.75, 1) on a 400x300 image give (100, 0, 300, 300). Without a
     * layer or an image the result is an empty Rect.
     */
    val cropRect: Rect
        get() {
            val rect = cropLayer?.cropRect ?: return Rect()
            val drawable = image ?: return Rect()
            val w = drawable.intrinsicWidth
            val h = drawable.intrinsicHeight
            return Rect().apply {
                left = (rect.left * w).toInt()
                top = (rect.top * h).toInt()
                right = (rect.right * w).toInt()
                bottom = (rect.bottom * h).toInt()
            }
        }

    /**
     * Returns the live Rect, not a copy, so any change a caller makes changes the layout that
     * drawing uses.
     */
    val drawableRenderBound: Rect
        get() = drawableBounds

    /**
     * Returns the live matrix, which holds centering, pan and zoom but no rotation.
     */
    val imageMatrix: Matrix
        get() = displayMatrix

    /**
     * During a rotation animation this returns the target angle, so callers see the end state. The
     * value is reduced modulo 360.
     */
    val imageRotateDegree: Float
        get() {
            val degree = if (rotateAnimator?.isRunning == true) targetRotateDegree else rotateDegree
            return degree % 360f
        }

    /**
     * Builds a zero-size rect at the corner given by the crop fractions rectX and rectY. On each
     * axis it grows edgeHitSize outward and touchInset inward, so the zone is (edgeHitSize +
     * touchInset) pixels square. Example: at density 2 the 20dp and 10dp sizes become 40 and 20
     * pixels, giving a 60x60 zone with 40 of it outside the crop. The touch must already be in
     * unturned space.
     */
    private fun isInHandle(
        rectX: Float,
        rectY: Float,
        touchX: Float,
        touchY: Float,
        handleX: Position,
        handleY: Position,
    ): Boolean {
        val hx = displayRect.left + displayRect.width() * rectX
        val hy = displayRect.top + displayRect.height() * rectY
        hitRect.set(hx, hy, hx, hy)
        if (handleX == Position.Left) {
            hitRect.left -= edgeHitSize
            hitRect.right += touchInset
        } else if (handleX == Position.Right) {
            hitRect.left -= touchInset
            hitRect.right += edgeHitSize
        }
        if (handleY == Position.Top) {
            hitRect.top -= edgeHitSize
            hitRect.bottom += touchInset
        } else if (handleY == Position.Bottom) {
            hitRect.top -= touchInset
            hitRect.bottom += edgeHitSize
        }
        return hitRect.contains(touchX, touchY)
    }

    /**
     * x1..x2 and y1..y2 are crop fractions spanning one side; one pair is equal, so the rect
     * starts as a line. It is thickened only across that side, outward by edgeHitSize and inward
     * by touchInset, and is not lengthened. The corner zones, tested first in onTouchEvent, cover
     * the ends.
     */
    private fun isInEdge(
        x1: Float,
        x2: Float,
        y1: Float,
        y2: Float,
        touchX: Int,
        touchY: Int,
        edge: Position,
    ): Boolean {
        hitRect.set(
            displayRect.left + displayRect.width() * x1,
            displayRect.top + displayRect.height() * y1,
            displayRect.left + displayRect.width() * x2,
            displayRect.top + displayRect.height() * y2,
        )
        when (edge) {
            Position.Left -> {
                hitRect.left -= edgeHitSize
                hitRect.right += touchInset
            }
            Position.Top -> {
                hitRect.top -= edgeHitSize
                hitRect.bottom += touchInset
            }
            Position.Right -> {
                hitRect.left -= touchInset
                hitRect.right += edgeHitSize
            }
            Position.Bottom -> {
                hitRect.top -= touchInset
                hitRect.bottom += edgeHitSize
            }
            else -> {
                // no-op
            }
        }
        return hitRect.contains(touchX.toFloat(), touchY.toFloat())
    }

    /**
     * True after any user move or resize, or whenever the rotation, counting an animation's
     * target, is not a multiple of 360.
     */
    val isCropEdited: Boolean
        get() = cropChanged || imageRotateDegree != 0f

    /**
     * Values are fractions of the unturned image and are stored unclamped. Neither needsLayout nor
     * cropChanged is touched.
     */
    fun setCropRect(left: Float, top: Float, right: Float, bottom: Float) {
        cropLayer?.cropRect?.set(left, top, right, bottom)
        invalidate()
    }

    /**
     * The first drawable becomes the normal look and the second the pressed look of both the left
     * and the right handle.
     */
    fun setCornerImages(firstDrawable: Drawable?, secondDrawable: Drawable?) {
        cropLayer?.let { layer ->
            layer.rightEdgeDrawable = firstDrawable
            layer.leftEdgeDrawable = firstDrawable
            layer.rightEdgePressedDrawable = secondDrawable
            layer.leftEdgePressedDrawable = secondDrawable
        }
    }

    /**
     * Restores a crop given in drawable pixels together with a rotation. It sets both, then
     * computes the zoom and pan that center the crop at half the view size, and applies them
     * immediately without animation. It returns without doing anything when no image is set.
     */
    fun applyCropRect(cropRect: RectF, rotationDegree: Float) {
        val drawable = image ?: return

        var degree = rotationDegree
        // Adds whole turns until the angle is non-negative, then reduces it: -90 becomes 270 and
        // 450 becomes 90.
        while (!(degree >= 0f)) {
            degree += 360f
        }
        degree %= 360f

        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        val floatWidth = drawableWidth.toFloat()
        val floatHeight = drawableHeight.toFloat()

        fun clamp01(value: Float): Float = when {
            value < 0f -> 0f
            value > 1f -> 1f
            else -> value
        }

        // Pixels become fractions of the intrinsic size, clamped to [0, 1] so that the crop stays
        // inside the image.
        val normalized = RectF(
            clamp01(cropRect.left / floatWidth),
            clamp01(cropRect.top / floatHeight),
            clamp01(cropRect.right / floatWidth),
            clamp01(cropRect.bottom / floatHeight),
        )

        rotateDegree = degree
        cropLayer?.cropRect?.set(normalized)
        // This updates the matrix for the new angle. Raising needsLayout then makes
        // updateDrawableBounds refit for the current view size, which also recomputes baseScale
        // and rebuilds the matrix.
        updateDisplayMatrix(rotateDegree)
        needsLayout = true
        updateDrawableBounds(width, height)

        val bounds = drawableBounds
        // Reads the rect just stored, unless a rotation animation is running.
        val targetRect = getActiveCropRect()
        val centerX = targetRect.centerX()
        val centerY = targetRect.centerY()
        val cropWidth = targetRect.width()
        val cropHeight = targetRect.height()

        var viewWidth = width
        var viewHeight = height
        val rotation = imageRotateDegree
        // At 90 or 270 degrees the turned image's width runs along the view's height, so the two
        // limits swap.
        if (isQuarterTurn(rotation)) {
            val tmp = viewWidth
            viewWidth = viewHeight
            viewHeight = tmp
        }

        // Rebuilt for the angle as seen during an animation, so that displayRect reflects the zoom
        // the candidates below are measured against.
        updateDisplayMatrix(rotation)
        // Each candidate rescales the current zoom so that the crop's on-screen size becomes half
        // the view on that axis. The smaller one keeps both axes within half, and the result is
        // clamped to [1, 10]. Example: view width 1000, displayRect 500 wide, crop width 0.2 and
        // zoom 1 give 1 × 500 / (500 × 0.2) = 5.
        val maxScaleByWidth = scale * (viewWidth * 0.5f) / (displayRect.width() * cropWidth)
        val maxScaleByHeight = scale * (viewHeight * 0.5f) / (displayRect.height() * cropHeight)
        scale = minOf(maxScaleByWidth, maxScaleByHeight).let { candidate ->
            when {
                candidate < 1f -> 1f
                candidate > 10f -> 10f
                else -> candidate
            }
        }

        // Image size after the new zoom. At a quarter turn it is also multiplied by baseScale,
        // because displayMatrix applies baseScale there.
        val scaledWidth = bounds.width() * scale
        val scaledHeight = bounds.height() * scale
        var scaledRelW = scaledWidth
        var scaledRelH = scaledHeight
        if (isQuarterTurn(rotation)) {
            scaledRelW *= baseScale
            scaledRelH *= baseScale
        }

        // Left edge of the zoomed image if it were centered. The value is negative when the image
        // is wider than the view.
        val viewRelRectX = (viewWidth - scaledRelW) / 2f
        val viewRelRectY = (viewHeight - scaledRelH) / 2f
        // Pan that brings the crop center to the view center. Example: a center at 0.3 on a
        // 2000-pixel-wide zoomed image gives (0.5 - 0.3) × 2000 = 400 pixels to the right.
        transX = (0.5f - centerX) * scaledRelW
        transY = (0.5f - centerY) * scaledRelH
        // When the image overflows on this axis, the pan is limited so neither image edge comes
        // inside the view. When it fits, it stays centered.
        if (viewRelRectX < 0f) {
            if (viewRelRectX + transX > 0f) {
                transX = -viewRelRectX
            }
            if (viewRelRectX + scaledRelW + transX < viewWidth) {
                transX = viewWidth - (viewRelRectX + scaledRelW)
            }
        } else {
            transX = 0f
        }
        if (viewRelRectY < 0f) {
            if (viewRelRectY + transY > 0f) {
                transY = -viewRelRectY
            }
            if (viewRelRectY + scaledRelH + transY < viewHeight) {
                transY = viewHeight - (viewRelRectY + scaledRelH)
            }
        } else {
            transY = 0f
        }
        // Rebuilt for the stored angle, now using the new zoom and pan.
        updateDisplayMatrix(rotateDegree)
        invalidate()
    }

    /**
     * The first drawable becomes the oval crop frame and the second the rectangle frame. onDraw
     * shows the rectangle frame while a resize is in progress and the oval frame otherwise.
     */
    fun setEdgeImages(firstDrawable: Drawable?, secondDrawable: Drawable?) {
        cropLayer?.let { layer ->
            layer.ovalCropDrawable = firstDrawable
            layer.rectangleCropDrawable = secondDrawable
        }
    }

    /**
     * The first drawable becomes the normal look and the second the pressed look of both the top
     * and the bottom handle.
     */
    fun setHandleImages(firstDrawable: Drawable?, secondDrawable: Drawable?) {
        cropLayer?.let { layer ->
            layer.bottomEdgeDrawable = firstDrawable
            layer.topEdgeDrawable = firstDrawable
            layer.bottomEdgePressedDrawable = secondDrawable
            layer.topEdgePressedDrawable = secondDrawable
        }
    }

    override fun onDraw(canvas: Canvas) {
        val viewWidth = width
        val viewHeight = height
        // Refits first if needsLayout is set, because the view size is reliably known at draw
        // time.
        updateDrawableBounds(viewWidth, viewHeight)
        val drawable = image ?: return
        val bounds = drawableBounds

        // First pass: the image itself, drawn through the rotation and the display matrix.
        canvas.save()
        computeDisplayMatrix(rotationMatrix)
        canvas.concat(rotationMatrix)
        drawable.bounds = drawableBounds
        drawable.draw(canvas)
        canvas.restore()

        // The image's on-screen rect without rotation. The later passes rotate the canvas instead
        // of the rect.
        transformedBounds.set(bounds)
        displayMatrix.mapRect(transformedBounds)

        val viewW = viewWidth.toFloat()
        val viewH = viewHeight.toFloat()
        // Second pass: an offscreen layer over the whole view. The dimmed image area is drawn into
        // it and the crop area is then cleared, so the clearing removes only dim and never the
        // image underneath.
        val dimCount = canvas.saveLayer(0f, 0f, viewW, viewH, null, Canvas.ALL_SAVE_FLAG)

        canvas.save()
        computeDisplayMatrix(rotationMatrix)
        canvas.concat(rotationMatrix)
        // The dim covers exactly the image area, turned the same way as the image.
        canvas.drawRect(bounds, dimPaint)
        canvas.restore()

        val layer = cropLayer ?: return
        val rect = layer.cropRect ?: return
        // Crop fractions scaled to the size of transformedBounds, relative to its top-left corner.
        // The translate below moves them onto the image.
        dimRect.set(
            transformedBounds.width() * rect.left,
            transformedBounds.height() * rect.top,
            transformedBounds.width() * rect.right,
            transformedBounds.height() * rect.bottom,
        )

        val degree = rotateDegree
        val centerX = viewWidth / 2f
        val centerY = viewHeight / 2f
        // Same rotation about the view center as the image, so the cutout turns with it.
        canvas.rotate(degree, centerX, centerY)
        canvas.translate(transformedBounds.left, transformedBounds.top)

        // Punch the crop area out of the dim layer
        layer.let { nonNullLayer ->
            val dim = dimRect
            val shape = nonNullLayer.dimShape
            // Any other dim shape leaves the dim uncut.
            if (shape == CropRectLayer.CropDimShape.Rectangle) {
                canvas.drawRect(dim, clearPaint)
            } else if (shape == CropRectLayer.CropDimShape.Oval) {
                canvas.drawOval(dim, clearPaint)
            }
        }

        // Composites the dim layer over the image and drops back to the state saved before the
        // layer.
        canvas.restoreToCount(dimCount)

        canvas.save()
        canvas.restore()
        // Third pass: overlay, crop frame and handles, in the same rotated and translated space as
        // the cutout.
        canvas.save()
        canvas.rotate(degree, centerX, centerY)
        canvas.translate(transformedBounds.left, transformedBounds.top)

        // Skipped while frames are animating, so the crop controls are not drawn.
        if (!isAnimatedImageRunning) {
            layer?.let { cropIcon ->
                val wx = transformedBounds.width().toInt()
                val hx = transformedBounds.height().toInt()
                if (!cropIcon.cropRect.isEmpty) {
                    // While a resize is in progress the rectangle frame is shown; otherwise the
                    // oval frame is shown.
                    val cropDrawable = if (cropIcon.resizeMode != CropRectLayer.CropResizeMode.None) {
                        cropIcon.rectangleCropDrawable
                    } else {
                        cropIcon.ovalCropDrawable
                    }
                    if (cropDrawable != null) {
                        val src = cropIcon.cropRect
                        val left = (src.left * wx).toInt()
                        val top = (src.top * hx).toInt()
                        val right = (src.right * wx).toInt()
                        val bottom = (src.bottom * hx).toInt()

                        if (cropDrawable is NinePatchDrawable) {
                            // Grow the nine-patch by its padding so its content area matches the crop rect
                            cropDrawable.getPadding(cropIcon.imageBounds)
                            // imageBounds receives the nine-patch padding. Example: a padding of 4
                            // on every side turns a crop of 10..110 into bounds of 6..114.
                            val pad = cropIcon.imageBounds
                            cropDrawable.setBounds(left - pad.left, top - pad.top, right + pad.right, bottom + pad.bottom)
                        } else {
                            cropDrawable.setBounds(left, top, right, bottom)
                        }

                        // The overlay set by setOverlayDrawable is placed exactly on the crop rect
                        // and drawn beneath the frame.
                        cropIcon.frameDrawable?.let { frame ->
                            frame.setBounds(left, top, right, bottom)
                            frame.draw(canvas)
                        }
                        cropDrawable.draw(canvas)
                    }

                    // Handles start with their normal drawables. While resizing, each side
                    // contained in the current mode switches to its pressed drawable.
                    var leftHandle: Drawable? = cropIcon.leftEdgeDrawable
                    var topHandle: Drawable? = cropIcon.topEdgeDrawable
                    var rightHandle: Drawable? = cropIcon.rightEdgeDrawable
                    var bottomHandle: Drawable? = cropIcon.bottomEdgeDrawable
                    val src = cropIcon.cropRect
                    if (cropIcon.resizeMode != CropRectLayer.CropResizeMode.None) {
                        if (CropRectLayer.CropResizeMode.isContainLeft(cropIcon.resizeMode)) {
                            leftHandle = cropIcon.leftEdgePressedDrawable
                        }
                        if (CropRectLayer.CropResizeMode.isContainRight(cropIcon.resizeMode)) {
                            rightHandle = cropIcon.rightEdgePressedDrawable
                        }
                        if (CropRectLayer.CropResizeMode.isContainTop(cropIcon.resizeMode)) {
                            topHandle = cropIcon.topEdgePressedDrawable
                        }
                        if (CropRectLayer.CropResizeMode.isContainBottom(cropIcon.resizeMode)) {
                            bottomHandle = cropIcon.bottomEdgePressedDrawable
                        }
                    }

                    val width = wx.toFloat()
                    val height = hx.toFloat()
                    val left = src.left * width
                    val top = src.top * height
                    // Moves the origin to the crop's top-left corner, so the handle positions
                    // below are relative to the crop rect.
                    canvas.translate(left, top)
                    val cropWidth = (src.width() * width).toInt()
                    val cropHeight = (src.height() * height).toInt()
                    // Left handle, centered on the left edge and halfway down the crop. Example: a
                    // 24x48 handle on a 200-pixel-tall crop starts at (-12, 76).
                    var handle = leftHandle
                    if (handle != null) {
                        val intrinsicWidth = handle.intrinsicWidth
                        val intrinsicHeight = handle.intrinsicHeight
                        val startX = -(intrinsicWidth) / 2
                        val startY = (cropHeight - intrinsicHeight) / 2
                        AnimIconUtils.drawScaledDrawable(
                            intrinsicHeight,
                            startY,
                            handle,
                            startX,
                            startY,
                            startX + intrinsicWidth,
                            canvas,
                        )
                    }

                    // Top handle, centered on the top edge and halfway across the crop.
                    handle = topHandle
                    if (handle != null) {
                        val intrinsicWidth = handle.intrinsicWidth
                        val intrinsicHeight = handle.intrinsicHeight
                        val startX = (cropWidth - intrinsicWidth) / 2
                        val startY = -(intrinsicHeight) / 2
                        AnimIconUtils.drawScaledDrawable(
                            intrinsicHeight,
                            startY,
                            handle,
                            startX,
                            startY,
                            startX + intrinsicWidth,
                            canvas,
                        )
                    }

                    // Right handle, centered on x = cropWidth. intrinsicWidth / 2 is computed
                    // before the subtraction.
                    handle = rightHandle
                    if (handle != null) {
                        val intrinsicWidth = handle.intrinsicWidth
                        val intrinsicHeight = handle.intrinsicHeight
                        val startX = cropWidth - intrinsicWidth / 2
                        val startY = (cropHeight - intrinsicHeight) / 2
                        AnimIconUtils.drawScaledDrawable(
                            intrinsicHeight,
                            startY,
                            handle,
                            startX,
                            startY,
                            startX + intrinsicWidth,
                            canvas,
                        )
                    }

                    // Bottom handle, centered on y = cropHeight and halfway across the crop.
                    handle = bottomHandle
                    if (handle != null) {
                        val intrinsicWidth = handle.intrinsicWidth
                        val intrinsicHeight = handle.intrinsicHeight
                        val startX = (cropWidth - intrinsicWidth) / 2
                        val startY = cropHeight - intrinsicHeight / 2
                        AnimIconUtils.drawScaledDrawable(
                            intrinsicHeight,
                            startY,
                            handle,
                            startX,
                            startY,
                            startX + intrinsicWidth,
                            canvas,
                        )
                    }

                    // Undoes the move to the crop corner; the restore below then drops the
                    // rotation and translation.
                    canvas.translate(-left, -top)
                }
            }
        }

        canvas.restore()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consumes the touch without changing any gesture state while frames animate.
        if (isAnimatedImageRunning) {
            return true
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(0)
                var x = event.getX(0).toInt()
                var y = event.getY(0).toInt()
                touchPoints[0] = x.toFloat()
                touchPoints[1] = y.toFloat()
                mapTouchToImage(touchPoints)
                x = touchPoints[0].toInt()
                y = touchPoints[1].toInt()
                lastTouchPoint.set(x, y)

                // Outer test: the crop rect grown by edgeHitSize on every side. A touch outside it
                // starts no operation.
                var moved = false
                val rect = cropLayer?.cropRect
                if (rect != null) {
                    hitRect.set(
                        displayRect.left + displayRect.width() * rect.left,
                        displayRect.top + displayRect.height() * rect.top,
                        displayRect.left + displayRect.width() * rect.right,
                        displayRect.top + displayRect.height() * rect.bottom,
                    )
                    hitRect.inset(-edgeHitSize, -edgeHitSize)
                    moved = hitRect.contains(x.toFloat(), y.toFloat())
                }

                if (!moved) {
                    touchOperation = TouchOperation.None
                } else {
                    val rect3 = cropLayer?.cropRect
                    // Inner test: the crop rect shrunk by touchInset, evaluated by a lambda called
                    // on the spot. Inside it the whole rect is dragged; the band between the two
                    // tests is the resize zone.
                    val contains = rect3 != null && {
                        hitRect.set(
                            displayRect.left + displayRect.width() * rect3.left,
                            displayRect.top + displayRect.height() * rect3.top,
                            displayRect.left + displayRect.width() * rect3.right,
                            displayRect.top + displayRect.height() * rect3.bottom,
                        )
                        hitRect.inset(touchInset, touchInset)
                        hitRect.contains(x.toFloat(), y.toFloat())
                    }()

                    if (contains) {
                        touchOperation = TouchOperation.MoveCropRect
                    } else {
                        val rect2 = cropLayer?.cropRect
                        // Corner handles are tested before edges
                        val mode = if (rect2 == null) {
                            CropRectLayer.CropResizeMode.None
                        } else {
                            val touchX = x.toFloat()
                            val touchY = y.toFloat()
                            if (isInHandle(rect2.left, rect2.top, touchX, touchY, Position.Left, Position.Top)) {
                                CropRectLayer.CropResizeMode.LeftTop
                            } else if (isInHandle(rect2.right, rect2.top, touchX, touchY, Position.Right, Position.Top)) {
                                CropRectLayer.CropResizeMode.RightTop
                            } else if (isInHandle(rect2.left, rect2.bottom, touchX, touchY, Position.Left, Position.Bottom)) {
                                CropRectLayer.CropResizeMode.LeftBottom
                            } else if (isInHandle(rect2.right, rect2.bottom, touchX, touchY, Position.Right, Position.Bottom)) {
                                CropRectLayer.CropResizeMode.RightBottom
                            } else if (isInEdge(rect2.left, rect2.left, rect2.top, rect2.bottom, x, y, Position.Left)) {
                                CropRectLayer.CropResizeMode.Left
                            } else if (isInEdge(rect2.left, rect2.right, rect2.top, rect2.top, x, y, Position.Top)) {
                                CropRectLayer.CropResizeMode.Top
                            } else if (isInEdge(rect2.right, rect2.right, rect2.top, rect2.bottom, x, y, Position.Right)) {
                                CropRectLayer.CropResizeMode.Right
                            } else if (isInEdge(rect2.left, rect2.right, rect2.bottom, rect2.bottom, x, y, Position.Bottom)) {
                                CropRectLayer.CropResizeMode.Bottom
                            } else {
                                CropRectLayer.CropResizeMode.None
                            }
                        }
                        val layerValue: CropRectLayer = cropLayer ?: return false
                        val centerX = x.toFloat()
                        val touchY = y.toFloat()
                        val rectValue = hitRect
                        // hitRect is reused to hold the crop rect in pixels for the distance
                        // comparison below.
                        rectValue.set(
                            displayRect.left + displayRect.width() * layerValue.cropRect.left,
                            displayRect.top + displayRect.height() * layerValue.cropRect.top,
                            displayRect.left + displayRect.width() * layerValue.cropRect.right,
                            displayRect.top + displayRect.height() * layerValue.cropRect.bottom,
                        )

                        // For corners, remember the side nearer to the touch as the leading direction
                        val computedResizeMode = when (mode) {
                            CropRectLayer.CropResizeMode.LeftTop -> {
                                // The first distance is the horizontal offset of the touch from
                                // the corner and the second is the vertical offset. The horizontal
                                // side wins ties. Example: a touch 5 pixels right of and 12 pixels
                                // above the top-left corner gives 5 ≤ 12, so the result is Left.
                                if (pointDistance(centerX, rectValue.top, rectValue.left, rectValue.top) <= pointDistance(rectValue.left, touchY, rectValue.left, rectValue.top)) {
                                    CropRectLayer.CropResizeMode.Left
                                } else {
                                    CropRectLayer.CropResizeMode.Top
                                }
                            }
                            CropRectLayer.CropResizeMode.LeftBottom -> {
                                if (pointDistance(centerX, rectValue.bottom, rectValue.left, rectValue.bottom) <= pointDistance(rectValue.left, touchY, rectValue.left, rectValue.bottom)) {
                                    CropRectLayer.CropResizeMode.Left
                                } else {
                                    CropRectLayer.CropResizeMode.Bottom
                                }
                            }
                            CropRectLayer.CropResizeMode.RightTop -> {
                                if (pointDistance(centerX, rectValue.top, rectValue.right, rectValue.top) <= pointDistance(rectValue.right, touchY, rectValue.right, rectValue.top)) {
                                    CropRectLayer.CropResizeMode.Right
                                } else {
                                    CropRectLayer.CropResizeMode.Top
                                }
                            }
                            CropRectLayer.CropResizeMode.RightBottom -> {
                                if (pointDistance(centerX, rectValue.bottom, rectValue.right, rectValue.bottom) <= pointDistance(rectValue.right, touchY, rectValue.right, rectValue.bottom)) {
                                    CropRectLayer.CropResizeMode.Right
                                } else {
                                    CropRectLayer.CropResizeMode.Bottom
                                }
                            }
                            else -> mode
                        }

                        // lastResizeMode keeps the single leading side, while the layer keeps the
                        // full corner mode. onDraw reads the layer's mode for pressed handles, and
                        // the move code reads both.
                        lastResizeMode = computedResizeMode
                        layerValue.resizeMode = mode

                        touchOperation = TouchOperation.ResizeCropRect
                        // Snapshot of the rect at touch down. Every resize step is computed from
                        // it.
                        resizeStartRect.set(layerValue.cropRect)
                    }
                }

                invalidate()
            }
            // Moves do nothing unless an operation started at touch down, and only the active
            // pointer is followed.
            MotionEvent.ACTION_MOVE -> if (touchOperation != TouchOperation.None) {
                if (activePointerId == event.getPointerId(event.actionIndex)) {
                    val index = event.actionIndex
                    var x = event.getX(index).toInt()
                    var y = event.getY(index).toInt()
                    touchPoints[0] = x.toFloat()
                    touchPoints[1] = y.toFloat()
                    mapTouchToImage(touchPoints)
                    x = touchPoints[0].toInt()
                    y = touchPoints[1].toInt()
                    // Deltas come from truncated whole-pixel positions, so sub-pixel motion counts
                    // only once it crosses a pixel boundary.
                    val dx = x - lastTouchPoint.x
                    val dy = y - lastTouchPoint.y
                    lastTouchPoint.set(x, y)

                    if (touchOperation == TouchOperation.MoveCropRect) {
                        val layer = cropLayer
                        val rect = layer?.cropRect
                        if (rect != null) {
                            // The pixel delta becomes a fraction of the on-screen image. The rect
                            // is then shifted back so it stays within [0, 1] at its current size.
                            // Example: a new left of 0.9 with width 0.2 becomes 0.8.
                            var newLeft = rect.left + dx / displayRect.width()
                            var newTop = rect.top + dy / displayRect.height()
                            val width = rect.width()
                            val height = rect.height()
                            if (newLeft < 0f) {
                                newLeft = 0f
                            }
                            if (newLeft + width > 1f) {
                                newLeft = 1f - width
                            }
                            if (newTop < 0f) {
                                newTop = 0f
                            }
                            if (newTop + height > 1f) {
                                newTop = 1f - height
                            }
                            rect.offsetTo(newLeft, newTop)
                            cropChanged = true
                        }
                    } else if (touchOperation == TouchOperation.ResizeCropRect) {
                        // The 20dp minimum as a fraction of the image. Example: displayRect 400
                        // pixels wide and a minimum of 40 pixels give 0.1.
                        val minWidthRatio = minCropSize / displayRect.width()
                        val minHeightRatio = minCropSize / displayRect.height()
                        // Finger position as a fraction of the image, clamped so that no side can
                        // leave the image.
                        val mappedX = clampUnit((x - displayRect.left) / displayRect.width())
                        val mappedY = clampUnit((y - displayRect.top) / displayRect.height())
                        val startRect = resizeStartRect
                        val workRect = resizeRect
                        // Every step starts again from the touch-down rect.
                        workRect.set(startRect)

                        val layer = cropLayer
                        val currentMode = layer?.resizeMode
                        if (currentMode != null) {
                            var resizeMode = currentMode
                            val baseMode = lastResizeMode
                            // With keepAspect, a corner grab acts only on its leading side here.
                            // The crossing side is derived from the ratio further down.
                            if (keepAspect && baseMode != null) {
                                resizeMode = baseMode
                            }

                            var clipped = false
                            // Each side contained in the mode follows the finger. If that would
                            // make the rect narrower than the minimum, the side stops at the
                            // minimum distance from the opposite side and clipped is set. Example:
                            // right at 0.6, minimum 0.1 and the finger at 0.55 for the left side
                            // give a left of 0.5.
                            if (CropRectLayer.CropResizeMode.isContainLeft(resizeMode)) {
                                workRect.left = mappedX
                                if (mappedX + minWidthRatio > workRect.right) {
                                    workRect.left = workRect.right - minWidthRatio
                                    clipped = true
                                }
                            }
                            if (CropRectLayer.CropResizeMode.isContainRight(resizeMode)) {
                                workRect.right = mappedX
                                if (mappedX - minWidthRatio < workRect.left) {
                                    workRect.right = workRect.left + minWidthRatio
                                    clipped = true
                                }
                            }
                            if (CropRectLayer.CropResizeMode.isContainTop(resizeMode)) {
                                workRect.top = mappedY
                                if (mappedY + minHeightRatio > workRect.bottom) {
                                    workRect.top = workRect.bottom - minHeightRatio
                                    clipped = true
                                }
                            }
                            if (CropRectLayer.CropResizeMode.isContainBottom(resizeMode)) {
                                workRect.bottom = mappedY
                                if (mappedY - minHeightRatio < workRect.top) {
                                    workRect.bottom = workRect.top + minHeightRatio
                                    clipped = true
                                }
                            }

                            // Keep the aspect ratio of the rect at touch down
                            if (keepAspect) {
                                // This branch decides from lastResizeMode which axis the finger
                                // set, then derives the other axis from the touch-down ratio,
                                // anchored at the opposite edge of the corner.
                                if (CropRectLayer.CropResizeMode.isTwoWay(currentMode)) {
                                    val mode = lastResizeMode
                                    val aspectRatio = startRect.width() / startRect.height()
                                    val handledHorizontal = CropRectLayer.CropResizeMode.isContainLeft(mode) || CropRectLayer.CropResizeMode.isContainRight(mode)
                                    if (handledHorizontal) {
                                        // Height that keeps the start ratio. Example: a start of
                                        // 0.4 x 0.2 has ratio 2, so a width of 0.5 needs a height
                                        // of 0.25, and with a top grab the top moves to bottom -
                                        // 0.25.
                                        val newHeight = workRect.width() / aspectRatio
                                        when {
                                            CropRectLayer.CropResizeMode.isContainTop(currentMode) -> {
                                                val nextTop = workRect.bottom - newHeight
                                                // If the derived side would leave the image, there
                                                // are two outcomes. After a minimum-size clip, the
                                                // step is rejected by emptying the rect. Otherwise
                                                // that side is pinned to the image edge and the
                                                // width is recomputed from the height available,
                                                // anchored at the start rect's opposite side.
                                                if (nextTop < 0f) {
                                                    if (clipped) {
                                                        workRect.setEmpty()
                                                    } else {
                                                        workRect.top = 0f
                                                        var w = workRect.bottom * aspectRatio
                                                        // Keeps the recomputed width at or above the minimum
                                                        // width fraction whenever the derived height is
                                                        // under the full image.
                                                        if (newHeight < 1f && w < minWidthRatio) {
                                                            w = minWidthRatio
                                                        }
                                                        when {
                                                            CropRectLayer.CropResizeMode.isContainLeft(currentMode) -> workRect.left = startRect.right - w
                                                            CropRectLayer.CropResizeMode.isContainRight(currentMode) -> workRect.right = startRect.left + w
                                                        }
                                                    }
                                                } else {
                                                    workRect.top = nextTop
                                                }
                                            }
                                            CropRectLayer.CropResizeMode.isContainBottom(currentMode) -> {
                                                val nextBottom = workRect.top + newHeight
                                                if (nextBottom > 1f) {
                                                    if (clipped) {
                                                        workRect.setEmpty()
                                                    } else {
                                                        workRect.bottom = 1f
                                                        var w = (1f - workRect.top) * aspectRatio
                                                        if (newHeight < 1f && w < minWidthRatio) {
                                                            w = minWidthRatio
                                                        }
                                                        when {
                                                            CropRectLayer.CropResizeMode.isContainLeft(currentMode) -> workRect.left = startRect.right - w
                                                            CropRectLayer.CropResizeMode.isContainRight(currentMode) -> workRect.right = startRect.left + w
                                                        }
                                                    }
                                                } else {
                                                    workRect.bottom = nextBottom
                                                }
                                            }
                                        }
                                    } else if (CropRectLayer.CropResizeMode.isContainTop(mode) || CropRectLayer.CropResizeMode.isContainBottom(mode)) {
                                        // Mirror of the horizontal case: the finger set the
                                        // height, and the width follows the start ratio.
                                        val newWidth = workRect.height() * aspectRatio
                                        when {
                                            CropRectLayer.CropResizeMode.isContainLeft(currentMode) -> {
                                                val nextLeft = workRect.right - newWidth
                                                if (nextLeft < 0f) {
                                                    if (clipped) {
                                                        workRect.setEmpty()
                                                    } else {
                                                        workRect.left = 0f
                                                        var h = workRect.right / aspectRatio
                                                        if (newWidth < 1f && h < minHeightRatio) {
                                                            h = minHeightRatio
                                                        }
                                                        when {
                                                            CropRectLayer.CropResizeMode.isContainTop(currentMode) -> workRect.top = startRect.bottom - h
                                                            CropRectLayer.CropResizeMode.isContainBottom(currentMode) -> workRect.bottom = startRect.top + h
                                                        }
                                                    }
                                                } else {
                                                    workRect.left = nextLeft
                                                }
                                            }
                                            CropRectLayer.CropResizeMode.isContainRight(currentMode) -> {
                                                val nextRight = workRect.left + newWidth
                                                if (nextRight > 1f) {
                                                    if (clipped) {
                                                        workRect.setEmpty()
                                                    } else {
                                                        workRect.right = 1f
                                                        var h = (1f - workRect.left) / aspectRatio
                                                        if (newWidth < 1f && h < minHeightRatio) {
                                                            h = minHeightRatio
                                                        }
                                                        when {
                                                            CropRectLayer.CropResizeMode.isContainTop(currentMode) -> workRect.top = startRect.bottom - h
                                                            CropRectLayer.CropResizeMode.isContainBottom(currentMode) -> workRect.bottom = startRect.top + h
                                                        }
                                                    }
                                                } else {
                                                    workRect.right = nextRight
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Single-side grab with keepAspect: the other axis is resized
                                    // around the start rect's center and shifted back inside if it
                                    // crosses an edge.
                                    val aspectRatio = startRect.width() / startRect.height()
                                    val handledHorizontal = CropRectLayer.CropResizeMode.isContainLeft(currentMode) || CropRectLayer.CropResizeMode.isContainRight(currentMode)
                                    if (handledHorizontal) {
                                        val newHeight = workRect.width() / aspectRatio
                                        // The needed height exceeds the whole image, so the height
                                        // becomes full and the width becomes the ratio itself,
                                        // which is the width of a full-height rect of that ratio.
                                        if (newHeight > 1f) {
                                            if (clipped) {
                                                workRect.setEmpty()
                                            } else {
                                                workRect.top = 0f
                                                workRect.bottom = 1f
                                                val newWidth = aspectRatio * 1f
                                                when {
                                                    CropRectLayer.CropResizeMode.isContainLeft(currentMode) -> workRect.left = startRect.right - newWidth
                                                    CropRectLayer.CropResizeMode.isContainRight(currentMode) -> workRect.right = startRect.left + newWidth
                                                }
                                            }
                                        } else {
                                            // Example: a start center of 0.5 and a new height of
                                            // 0.4 give 0.3..0.7. A center of 0.1 gives -0.1..0.3,
                                            // which is then shifted down by 0.1 to 0..0.4.
                                            val top = startRect.centerY() - newHeight / 2f
                                            workRect.top = top
                                            val bottom = top + newHeight
                                            workRect.bottom = bottom
                                            if (top < 0f) {
                                                workRect.offset(0f, -top)
                                            } else if (bottom > 1f) {
                                                workRect.offset(0f, -(bottom - 1f))
                                            }
                                        }
                                    } else if (CropRectLayer.CropResizeMode.isContainTop(currentMode) || CropRectLayer.CropResizeMode.isContainBottom(currentMode)) {
                                        val newWidth = workRect.height() * aspectRatio
                                        if (newWidth > 1f) {
                                            if (clipped) {
                                                workRect.setEmpty()
                                            } else {
                                                workRect.left = 0f
                                                workRect.right = 1f
                                                // Full width, so the height is 1 divided by the
                                                // ratio, anchored at the start rect's opposite side.
                                                val newHeight = 1f / aspectRatio
                                                when {
                                                    CropRectLayer.CropResizeMode.isContainTop(currentMode) -> workRect.top = startRect.bottom - newHeight
                                                    CropRectLayer.CropResizeMode.isContainBottom(currentMode) -> workRect.bottom = startRect.top + newHeight
                                                }
                                            }
                                        } else {
                                            // Centered on the start rect horizontally and shifted
                                            // back inside if it crosses the left or right edge.
                                            // The bottom check is reached only when the horizontal
                                            // range already fits.
                                            val left = startRect.centerX() - newWidth / 2f
                                            workRect.left = left
                                            val right = left + newWidth
                                            workRect.right = right
                                            if (left < 0f) {
                                                workRect.offset(-left, 0f)
                                            } else if (right > 1f) {
                                                workRect.offset(-(right - 1f), 0f)
                                            } else if (workRect.bottom > 1f) {
                                                workRect.offset(0f, -(workRect.bottom - 1f))
                                            }
                                        }
                                    }
                                }
                            }

                            // An empty rect marks a rejected step, and the last accepted rect
                            // stays in place.
                            if (!workRect.isEmpty) {
                                cropLayer?.cropRect?.set(workRect)
                            }
                            cropChanged = true
                        }
                    }

                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                // This is the id of the lifting pointer, compared with the pointer that started
                // the gesture.
                val pointerIndex = event.getPointerId(event.actionIndex)
                if (activePointerId == pointerIndex) {
                    // A finished move or resize clears the pressed handles and zooms to fit the
                    // new crop. A gesture with None only redraws.
                    if (touchOperation != TouchOperation.None) {
                        if (touchOperation == TouchOperation.ResizeCropRect) {
                            cropLayer?.let { layer ->
                                layer.resizeMode = CropRectLayer.CropResizeMode.None
                            }
                        }
                        animateToFit()
                    }
                    invalidate()
                    activePointerId = MotionEvent.INVALID_POINTER_ID
                }
            }
        }

        // True keeps the gesture coming unless the touch down hit nothing.
        return touchOperation != TouchOperation.None
    }

    // Animates scale and translation so that the crop rect fills the view
    protected fun animateToFit() {
        // Uses the same fitting math as applyCropRect, but animates from the current zoom and pan
        // over 350 ms instead of jumping there.
        val bounds = drawableBounds
        val targetRect = getActiveCropRect()
        val centerX = targetRect.centerX()
        val centerY = targetRect.centerY()
        val cropWidth = targetRect.width()
        val cropHeight = targetRect.height()

        var viewWidth = width
        var viewHeight = height
        val rotation = imageRotateDegree
        if (isQuarterTurn(rotation)) {
            val tmp = viewWidth
            viewWidth = viewHeight
            viewHeight = tmp
        }
        // The matrix is built for the angle as seen during an animation, so that displayRect
        // matches the state being fitted.
        updateDisplayMatrix(rotation)

        val scaleCandidateWidth = scale * (viewWidth * 0.5f) / (displayRect.width() * cropWidth)
        val scaleCandidateHeight = scale * (viewHeight * 0.5f) / (displayRect.height() * cropHeight)
        val targetScale = minOf(scaleCandidateWidth, scaleCandidateHeight).let {
            when {
                it < 1f -> 1f
                it > 10f -> 10f
                else -> it
            }
        }

        var targetW = bounds.width() * targetScale
        var targetH = bounds.height() * targetScale
        if (isQuarterTurn(rotation)) {
            targetW *= baseScale
            targetH *= baseScale
        }

        val viewRelX = (viewWidth - targetW) / 2f
        val viewRelY = (viewHeight - targetH) / 2f
        var finalTransX = (0.5f - centerX) * targetW
        var finalTransY = (0.5f - centerY) * targetH

        if (viewRelX < 0f) {
            if (viewRelX + finalTransX > 0f) {
                finalTransX = -viewRelX
            }
            if (viewRelX + targetW + finalTransX < viewWidth) {
                finalTransX = viewWidth - (viewRelX + targetW)
            }
        } else {
            finalTransX = 0f
        }
        if (viewRelY < 0f) {
            if (viewRelY + finalTransY > 0f) {
                finalTransY = -viewRelY
            }
            if (viewRelY + targetH + finalTransY < viewHeight) {
                finalTransY = viewHeight - (viewRelY + targetH)
            }
        } else {
            finalTransY = 0f
        }

        scaleAnimator?.cancel()
        val animator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("scale", scale, targetScale),
            PropertyValuesHolder.ofFloat("transx", transX, finalTransX),
            PropertyValuesHolder.ofFloat("transy", transY, finalTransY),
        )
        // The dispatcher receives this view. The three values are named scale, transx and transy.
        animator.addUpdateListener(AnimatorValueDispatcher(this, 0))
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 350L
        scaleAnimator = animator
        animator.start()
        // Restores the matrix for the current angle, because the fit above was measured at
        // imageRotateDegree.
        updateDisplayMatrix(rotateDegree)
    }

    /**
     * Acts only while the frame loop is flagged as running. It clears the flag and then shows
     * frame 0.
     */
    fun restoreFrame() {
        if (!frameRunning) {
            return
        }
        frameRunning = false
        setImageFrame(0)
    }

    /**
     * Rebuilds displayMatrix from drawableBounds, the view size, pan and zoom for the given angle,
     * then refreshes displayRect. The rotation itself is not included.
     */
    fun updateDisplayMatrix(degree: Float) {
        val bounds = drawableBounds
        val width = bounds.width()
        val height = bounds.height()
        val centerX = (width / 2).toFloat()
        val centerY = (height / 2).toFloat()
        // Offset that centers the fitted image in the view, computed with integer division.
        val offsetX = (this.width - width) / 2
        val offsetY = (this.height - height) / 2

        // quarterScale is baseScale at 90 or 270 and 1 at 0 or 180. Between quarters it comes from
        // d0.scaleAndShift, using how far the given degree is from the next multiple of 90; at 45
        // degrees that fraction is 0.5.
        val quarterScale = when {
            isQuarterTurn(degree) -> baseScale
            degree % 90f != 0f -> {
                // relative is the nearest multiple of 90 at or above degree. Example: 30 degrees
                // gives 90 and a fraction of 60/90, about 0.67; 90 is a quarter turn, so the first
                // call is used.
                val relative = ceil(degree / 90f) * 90f
                val fraction = abs(degree - relative) / 90f
                if (isQuarterTurn(relative)) {
                    d0.scaleAndShift(1f, baseScale, fraction, baseScale)
                } else {
                    d0.scaleAndShift(baseScale, 1f, fraction, 1f)
                }
            }
            else -> 1f
        }

        // Pre-operations act on points in reverse order: first the zoom about the image center,
        // then the pan, then the centering offset.
        displayMatrix.reset()
        displayMatrix.preTranslate(offsetX.toFloat(), offsetY.toFloat())
        displayMatrix.preTranslate(transX, transY)
        displayMatrix.preScale(quarterScale * scale, quarterScale * scale, centerX, centerY)
        // The on-screen rect of the unturned image, used by every hit test.
        displayRect.set(bounds)
        displayMatrix.mapRect(displayRect)
    }

    /**
     * Replaces the animated image, redrawing only when it actually changed. If it has frames and
     * no loop is running, the loop starts at frame 0. Passing null keeps frameRunning as it was.
     */
    fun setAnimatedImage(animated: AnimatedImage?) {
        if (animatedImage !== animated) {
            animatedImage = animated
            invalidate()
        }
        if (animated == null) {
            return
        }
        if (animated.hasFrames() && !frameRunning) {
            val candidate = animatedImage
            if (candidate?.hasFrames() == true) {
                frameRunning = true
                setImageFrame(0)
            }
        }
    }

    /**
     * The picture being cropped, at its full size; setting it shows it as the image.
     */
    var imageBitmap: Bitmap? = null
        set(value) {
            field = value
            // The BitmapDrawable takes its density from the view's resources. Null clears the
            // image.
            setImage(value?.let { BitmapDrawable(resources, it) })
        }

    /**
     * Cuts the crop rect (fractions of the unturned image) out of imageBitmap at full resolution
     * and turns the piece by the current rotation. Fails when no bitmap is set.
     */
    fun getCroppedBitmapFromOriginal2(): Single<Bitmap> {
        // The crop and angle are captured when the Single is built, not when it is subscribed.
        val rect = RectF(cropLayer?.cropRect ?: RectF(0f, 0f, 1f, 1f))
        val degree = rotateDegree
        val source = imageBitmap
        // The work runs on whatever thread subscribes. The checkNotNull failure is delivered as an
        // error to the subscriber.
        return Single.fromCallable {
            checkNotNull(source) { "no image to crop" }
            val left = (clampUnit(rect.left) * source.width).toInt()
            val top = (clampUnit(rect.top) * source.height).toInt()
            // Each side is at least one pixel and never past the bitmap edge. Example: on a
            // 1000-pixel-wide bitmap, fractions 0.25..0.25 give a left of 250 and a right of 251.
            val right = max(left + 1, (clampUnit(rect.right) * source.width).toInt()).coerceAtMost(source.width)
            val bottom = max(top + 1, (clampUnit(rect.bottom) * source.height).toInt()).coerceAtMost(source.height)
            // Turns the cut piece by the current angle. The filter flag smooths the turned pixels.
            val matrix = Matrix().apply { postRotate(degree) }
            Bitmap.createBitmap(source, left, top, right - left, bottom - top, matrix, true)
        }
    }

    /**
     * Stores the drawable and raises needsLayout, so the next draw refits it to the view.
     */
    fun setImage(drawable: Drawable?) {
        image = drawable
        needsLayout = true
        invalidate()
    }

    /**
     * Animates to the given angle, reduced into [0, 360). It also reshapes the crop so that its
     * pixel width and height swap to suit the turned image, then starts a fit animation.
     */
    fun setImageRotateDegree(rotateDegree: Float) {
        var degree = rotateDegree
        while (degree < 0f) {
            degree += 360f
        }
        degree %= 360f

        var newRectLeft: Float
        var newRectTop: Float
        var newRectRight: Float
        var newRectBottom: Float

        // Fit the crop rect, turned by a quarter, back into the image
        val bounds = drawableRenderBound
        val activeRect = getActiveCropRect()
        val centerX = activeRect.centerX()
        val centerY = activeRect.centerY()
        val boundsWidth = activeRect.width() * bounds.width()
        val boundsHeight = activeRect.height() * bounds.height()
        // Scales the crop's pixel size by the image's height-to-width ratio, or its inverse,
        // depending on which side of the crop is larger.
        val scaleBase = if (activeRect.width() > activeRect.height()) {
            activeRect.width() * bounds.height() / boundsWidth
        } else {
            activeRect.height() * bounds.width() / boundsHeight
        }
        val nextHeight = boundsHeight * scaleBase
        val nextWidth = boundsWidth * scaleBase
        // If the swapped size would not fit inside the image, it is shrunk by the larger overflow
        // ratio.
        val scaleFactor = if (nextHeight > bounds.width() || nextWidth > bounds.height()) {
            max(nextHeight / bounds.width(), nextWidth / bounds.height())
        } else {
            1f
        }
        // normalizedHeight ends up as the new width fraction and finalWidth as the new height
        // fraction, so the old pixel height becomes the new pixel width. Example: a 400x200 image
        // with crop 0.5 x 0.5 (200x100 pixels) becomes 0.25 x 1, which is 100x200 pixels, and with
        // center 0.5 it starts at left 0.375, top 0.
        val normalizedWidth = nextWidth / scaleFactor
        val normalizedHeight = nextHeight / scaleFactor / bounds.width()
        val finalWidth = normalizedWidth / bounds.height()
        val halfWidth = normalizedHeight / 2f
        val halfHeight = finalWidth / 2f
        newRectLeft = centerX - halfWidth
        newRectTop = centerY - halfHeight
        // Pushes the rect back inside the image while keeping its size.
        if (newRectLeft < 0f) {
            newRectLeft = 0f
        } else if (newRectLeft + normalizedHeight > 1f) {
            newRectLeft = 1f - normalizedHeight
        }
        if (newRectTop < 0f) {
            newRectTop = 0f
        } else if (newRectTop + finalWidth > 1f) {
            newRectTop = 1f - finalWidth
        }
        newRectRight = newRectLeft + normalizedHeight
        newRectBottom = newRectTop + finalWidth

        rotateAnimator?.cancel()

        // Pick start and end angles so that the animation takes the shorter way round
        var adjustedDegree = this.rotateDegree % 360f
        targetRotateDegree = degree
        // Example: from 270 to 0, the distance 270 exceeds 90, so the target becomes 360 and the
        // turn runs 270 to 360. From 0 to 270, the start becomes 360 and the turn runs 360 to 270.
        if (abs(adjustedDegree - degree) > abs(adjustedDegree - (degree + 360f))) {
            targetRotateDegree += 360f
        } else if (adjustedDegree - targetRotateDegree < 0f) {
            val diff = abs(adjustedDegree - targetRotateDegree)
            val diffAlt = abs(adjustedDegree + 360f - targetRotateDegree)
            if (diff > diffAlt) {
                adjustedDegree += 360f
            }
        }

        val rotateAnimation = PropertyValuesHolder.ofFloat("rotateDegree", adjustedDegree, targetRotateDegree)
        // rotateAnimator was cancelled above, so this reads the layer's live rect rather than an
        // old animation target.
        val fromRect = RectF(getActiveCropRect())
        val targetRect = RectF(newRectLeft, newRectTop, newRectRight, newRectBottom)
        animCropRect.set(targetRect)
        // animCropRect is passed as the end object of the crop animation.
        val cropAnimation = PropertyValuesHolder.ofObject("cropRect", RectFEvaluator(), fromRect, animCropRect)

        val animator = ValueAnimator.ofPropertyValuesHolder(rotateAnimation, cropAnimation)
        // The update listener receives this view.
        animator.addUpdateListener(CropAnimatorUpdateListener(this, 0))
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 350L
        rotateAnimator = animator
        animator.start()
        // Called with rotateAnimator already running, so the fit is computed from
        // targetRotateDegree and animCropRect, the end state of the turn.
        animateToFit()
    }

    /**
     * onDraw draws this drawable on the crop rect, beneath the crop frame.
     */
    fun setOverlayDrawable(drawable: Drawable) {
        cropLayer?.frameDrawable = drawable
    }

    /**
     * Fits the image into the view at its aspect ratio, with the origin at 0,0; centering happens
     * in updateDisplayMatrix. A drawable with no intrinsic size (-1) fills the view. Example: a
     * 1000x500 view and a 2000x1000 image have equal ratios, so the width is 500 × 2 = 1000 and
     * the bounds are 1000x500.
     */
    private fun updateDrawableBounds(viewWidth: Int, viewHeight: Int) {
        if (!needsLayout) {
            return
        }
        val drawable = image ?: return
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        var targetWidth = viewWidth
        var targetHeight = viewHeight

        if (drawableWidth != -1 && drawableHeight != -1) {
            val drawableRatio = drawableWidth.toFloat() / drawableHeight
            val viewRatio = viewWidth.toFloat() / viewHeight
            if (drawableRatio > viewRatio) {
                targetHeight = (viewWidth / drawableRatio).toInt()
            } else {
                targetWidth = (viewHeight * drawableRatio).toInt()
            }
        }

        drawableBounds.set(0, 0, targetWidth, targetHeight)

        // Size the image would get when turned by a quarter
        var rotatedWidth = viewWidth
        // Same fit using the inverted ratio, which is the image turned by a quarter.
        var rotatedHeight = viewHeight
        if (drawableHeight != -1 && drawableWidth != -1) {
            val drawableRatio = drawableHeight.toFloat() / drawableWidth
            val viewRatio = viewWidth.toFloat() / viewHeight
            if (drawableRatio > viewRatio) {
                rotatedHeight = (viewWidth / drawableRatio).toInt()
            } else {
                rotatedWidth = (viewHeight * drawableRatio).toInt()
            }
        }

        // Ratio of the turned fit to the unturned one. Example: a 1000x500 view and a 2000x1000
        // image give a turned fit of 250x500 and unturned bounds of 1000x500, so baseScale =
        // min(500 / 1000, 250 / 500) = 0.5.
        baseScale = min(rotatedHeight.toFloat() / drawableBounds.width(), rotatedWidth.toFloat() / drawableBounds.height())
        updateDisplayMatrix(rotateDegree)
        // Cleared only after a refit, so the method does nothing again until the image changes or
        // a crop is applied.
        needsLayout = false
    }

    /**
     * True for odd multiples of 90, such as 90, 270, 450 and -90. False for 0, 180 and 360, and
     * for any angle that is not a multiple of 90.
     */
    protected fun isQuarterTurn(degree: Float): Boolean {
        return degree % 180f != 0f && degree % 90f == 0f
    }

    /**
     * Bounds a fraction to [0, 1].
     */
    private fun clampUnit(value: Float): Float {
        return when {
            value < 0f -> 0f
            value > 1f -> 1f
            else -> value
        }
    }

    /**
     * What the current gesture does. It is chosen on ACTION_DOWN.
     */
    private enum class TouchOperation {
        None,
        MoveCropRect,
        ResizeCropRect,
    }

    /**
     * Which side of the crop rect a hit zone belongs to.
     */
    private enum class Position {
        Left,
        Top,
        Right,
        Bottom,
    }

    /**
     * index is the frame this task was created for.
     */
    abstract class FrameTask(val index: Int) : Runnable

    // Shows the next frame of the animated image
    private class FrameUpdateTask(index: Int, val view: CropView, val next: Int) : FrameTask(index) {
        /**
         * Asks the view for frame next. setImageFrame wraps it to 0 past the loop count and queues
         * the task after it.
         */
        override fun run() {
            view.setImageFrame(next)
        }
    }
}
