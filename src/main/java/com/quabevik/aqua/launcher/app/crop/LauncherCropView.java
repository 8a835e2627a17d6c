/*
 * Crop view that draws grid separators over the crop rectangle and can reshape that rectangle to
 * fit a grid of cells. onDraw maps the crop layer's fractional rectangle into view pixels and
 * draws one drawable at each separator position, faded according to the current rotation angle.
 * setGridSize stores the column and row counts. When the aspect is locked, it also resizes the
 * crop rectangle to the grid's aspect using gridCellAspect, so setGridCellAspect must be called
 * first.
 */
package com.quabevik.aqua.launcher.app.crop;

import app.animation.AnimIconUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.quabevik.aqua.launcher.app.animicon.CropRectLayer;
import com.quabevik.aqua.launcher.app.animicon.CropView;
import com.quabevik.aqua.launcher.buzzhome.R;

public class LauncherCropView extends CropView {
    public CropRectLayer cropRectLayer;
    /**
     * Reused by every onDraw call instead of being allocated each frame.
     */
    public final RectF mappedRect = new RectF();
    public final Matrix matrix = new Matrix();
    public Drawable horizontalLineDrawable,
            verticalLineDrawable,
            linesDrawable;

    public int columnCount = 1, rowCount = 1;
    public float gridCellAspect = 1f;

    public LauncherCropView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        horizontalLineDrawable = getContext().getResources().getDrawable(R.drawable.crop_resizingrect_sep_horizontal_line);
        verticalLineDrawable = getContext().getResources().getDrawable(R.drawable.crop_resizingrect_sep_vertical_line);
        linesDrawable = getContext().getResources().getDrawable(R.drawable.crop_resizingrect_sep_lines);
    }

    @Override
    public CropRectLayer createCropRectLayer() {
        cropRectLayer = new CropRectLayer();
        return cropRectLayer;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Rect renderBound = getDrawableRenderBound();
        canvas.save();
        RectF cropRect = cropRectLayer.cropRect;
        // The crop layer stores edges as fractions of the drawable's render bound. Scaling by the
        // bound's size gives drawable pixels (left 0.1 of a 1000-wide bound is 100), and the
        // display matrix then maps them into view space.
        mappedRect.set(
                renderBound.width() * cropRect.left,
                renderBound.height() * cropRect.top,
                renderBound.width() * cropRect.right,
                renderBound.height() * cropRect.bottom);
        computeDisplayMatrix(matrix);
        matrix.mapRect(mappedRect);
        // Alpha follows the angle within each quarter turn: at 0 degrees it is |(0-45)/45|*255 =
        // 255, at 45 it is 0, and at 80 it is about 198. Separators therefore fade out
        // mid-rotation and return at right angles.
        int alpha = Math.abs((int)((((getRotateDegree() % 90f) - 45f) / 45f) * 255f));

        float gridLeft = mappedRect.left;
        float gridTop = mappedRect.top;
        float gridWidth = mappedRect.width();
        float gridHeight = mappedRect.height();

        if (columnCount > 1 || rowCount > 1) {
            final float cellWidth = gridWidth / columnCount;
            final float cellHeight = gridHeight / rowCount;

            // A single column gets horizontal separators only, one per inner row boundary, each
            // centered in the column; for example, 3 rows draw 2.
            if(horizontalLineDrawable != null && rowCount > 1 && columnCount== 1) {
                for (int rowIdx = 0; rowIdx < rowCount - 1; rowIdx++) {
                    float y = gridTop + (cellHeight * (rowIdx + 1));
                    for (int colIdx = 0; colIdx < columnCount; colIdx++) {
                        drawGridDrawable(canvas, horizontalLineDrawable, gridLeft + ((cellWidth * colIdx) + (cellWidth/2)), y, alpha);
                    }
                }
            } else if(verticalLineDrawable != null && columnCount > 1 && rowCount == 1) {
                for (int rowIdx = 0; rowIdx < rowCount; rowIdx++) {
                    float y = gridTop + (cellHeight * rowIdx) + (cellHeight/2);
                    for (int colIdx = 0; colIdx < columnCount - 1; colIdx++) {
                        drawGridDrawable(canvas, verticalLineDrawable, gridLeft + (cellWidth * (colIdx + 1)), y, alpha);
                    }
                }
            } else if(linesDrawable != null && rowCount > 1 && columnCount > 1) {
                for (int rowIdx = 0; rowIdx < rowCount - 1; rowIdx++) {
                    float y = gridTop + (cellHeight * (rowIdx + 1));
                    for (int colIdx = 0; colIdx < columnCount - 1; colIdx++) {
                        drawGridDrawable(canvas, linesDrawable, gridLeft + (cellWidth * (colIdx + 1)), y, alpha);
                    }
                }
            }
        }

        canvas.restore();
    }

    public void setGridCellAspect(float cellAspect) {
        this.gridCellAspect = cellAspect;
    }

    /**
     * Sets alpha on the drawable, then centers its intrinsic size on the given point. Integer
     * halving truncates, so an odd width of 15 is offset by 7.
     */
    public final void drawGridDrawable(Canvas canvas, Drawable drawable, float centerX, float centerY, int alpha) {
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        int l = (int)(centerX - (drawableWidth / 2));
        int t = (int)(centerY - (drawableHeight / 2));
        drawable.setAlpha(alpha);
        AnimIconUtils.drawScaledDrawable(drawableHeight, t, drawable, l, t, l + drawableWidth, canvas);
    }

    public void setGridSize(int columnCount, int rowCount) {
        this.columnCount = columnCount;
        this.rowCount = rowCount;

        // Without a locked aspect, only the counts change and the crop rectangle is left as it is.
        if(getKeepAspect()) {
            float cellAspect = gridCellAspect;
            float rotation = getImageRotateDegree();
            // Under a quarter-turn rotation the grid is seen sideways, so columns and rows swap
            // and the cell aspect inverts.
            if(isQuarterTurn(rotation)) {
                cellAspect = 1f / cellAspect;
                int tempColCount = columnCount;
                columnCount = rowCount;
                rowCount = tempColCount;
            }
            // Example: 3 columns, 2 rows and cell aspect 1 give an aspect of 1.5.
            float gridAspect = (columnCount * cellAspect) / rowCount;

            Rect renderBound = getDrawableRenderBound();
            RectF cropRect = cropRectLayer.cropRect;
            float cropRectWidth = cropRect.width() * renderBound.width();
            // The current pixel width is kept and the height is derived from it. If either then
            // exceeds the render bound, both shrink by the larger overflow. For example, width 900
            // in a 1000 by 1200 bound with aspect 0.5 needs height 1800, a ratio of 1.5, giving
            // 600 by 1200.
            float cropRectHeight = cropRectWidth / gridAspect;

            if(cropRectWidth > renderBound.width() || cropRectHeight > renderBound.height()) {
                float widthRatio = cropRectWidth / renderBound.width();
                float heightRatio = cropRectHeight / renderBound.height();
                float maxRatio = Math.max(widthRatio, heightRatio);

                cropRectWidth /= maxRatio;
                cropRectHeight /= maxRatio;
            }


            float width = cropRectWidth / renderBound.width();
            float height = cropRectHeight / renderBound.height();
            float l = cropRect.centerX() - (width / 2f);
            float t = cropRect.centerY() - (height / 2f);

            // The rectangle is recentered on the old crop center, then shifted into 0..1. After
            // the fit step its width and height are at most 1, so a shift is enough.
            if(l < 0) {
                l = 0;
            } else if(l + width > 1) {
                l = 1f - width;
            }

            if(t < 0) {
                t = 0;
            } else if(t + height > 1) {
                t = 1f - height;
            }


            setCropRect(l, t, l + width, t + height);
            animateToFit();
        }

    }
}
