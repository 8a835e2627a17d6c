/*
 * Turns a bitmap's shape into an outline image in place. drawOutline extracts the alpha mask
 * through a table-mapped Paint, builds two outer blurs of it, and builds an inner glow from a blur
 * of its inverse. It then clears the bitmap and draws those layers back with the fill and glow
 * colors. The Paints and offsets live on the instance and are reused by every call. TableMaskPaint
 * reaches a hidden platform mask filter by reflection and falls back to a plain Paint when it
 * cannot.
 */
package com.quabevik.aqua.launcher.view.drag;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.lang.reflect.Method;

import logging.ErrorLogger;

public class ShadowRenderer {
    /**
     * Radii are in pixels. OUTER keeps only the halo outside a shape, and NORMAL blurs both sides
     * of its edge.
     */
    public final static BlurMaskFilter outerBlur24 = new BlurMaskFilter(24.0f, BlurMaskFilter.Blur.OUTER);
    public final static BlurMaskFilter outerBlur12 = new BlurMaskFilter(12.0f, BlurMaskFilter.Blur.OUTER);
    public final static BlurMaskFilter outerBlur4 = new BlurMaskFilter(4.0f, BlurMaskFilter.Blur.OUTER);
    public final static BlurMaskFilter outerBlur2 = new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.OUTER);
    public final static BlurMaskFilter normalBlur12 = new BlurMaskFilter(12.0f, BlurMaskFilter.Blur.NORMAL);
    public final static BlurMaskFilter normalBlur8 = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL);
    public final static BlurMaskFilter normalBlur4 = new BlurMaskFilter(4.0f, BlurMaskFilter.Blur.NORMAL);

    public final Paint fillPaint, blurPaint, clearPaint;
    public int[] offsets = new int[2];

    public ShadowRenderer() {
        fillPaint = new Paint();
        fillPaint.setFilterBitmap(true);
        fillPaint.setAntiAlias(true);

        blurPaint = new Paint();
        blurPaint.setFilterBitmap(true);
        blurPaint.setAntiAlias(true);

        clearPaint = new Paint();
        // DST_OUT erases the destination wherever this paint draws, and is used here to cut masks.
        clearPaint.setXfermode((new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)));
        clearPaint.setFilterBitmap(true);
        clearPaint.setAntiAlias(true);

        tablePaint = new TableMaskPaint(180,255);
    }

    public final Paint tablePaint;
    public class TableMaskPaint extends Paint {
        public TableMaskPaint(int min, int max) {
            super();
            try {
                // TableMaskFilter is hidden API, so it is reached by reflection
                Class<?> tableClass = Class.forName("android.graphics.TableMaskFilter");
                // CreateClipTable builds a table that remaps alpha from min and max. Any failure
                // is logged and the paint keeps no mask filter, so extractAlpha copies alpha
                // unchanged.
                Method method = tableClass.getMethod("CreateClipTable",int.class,int.class);
                Object maskFilter = method.invoke(null,min,max);
                if(maskFilter != null)
                    setMaskFilter((MaskFilter)maskFilter);
            } catch(Throwable tr) {
                ErrorLogger.logError(tr);
            }
        }
    }

    public void drawOutline(Bitmap bitmap, Canvas canvas, int fillColor, int glowColor) {
        int[] temp = new int[2];
        // bitmap must be mutable, because its pixels are cleared and redrawn at the end.
        Bitmap src = bitmap.extractAlpha(tablePaint,offsets);
        blurPaint.setMaskFilter(outerBlur4);
        Bitmap temp1 = src.extractAlpha(blurPaint,temp);
        int[] tempOffset1 = new int[2];
        // extractAlpha overwrites temp on every call, so each offset is copied out before the next
        // extraction.
        System.arraycopy(temp,0,tempOffset1,0,2);
        blurPaint.setMaskFilter(outerBlur2);
        Bitmap temp2 = src.extractAlpha(blurPaint,temp);
        int[] tempOffset2 = new int[2];
        System.arraycopy(temp,0,tempOffset2,0,2);
        canvas.setBitmap(src);
        // SRC_OUT with opaque black inverts the mask in place, making it opaque where src was
        // empty and empty where it was filled.
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC_OUT);
        blurPaint.setMaskFilter(normalBlur4);
        // Blurring the inverted mask spreads it into the shape, which gives the inner glow.
        Bitmap temp3 = src.extractAlpha(blurPaint,temp);
        int[] tempOffset3 = new int[2];
        System.arraycopy(temp,0,tempOffset3,0,2);
        canvas.setBitmap(temp3);
        // Drawing the inverted mask with DST_OUT at the negated offset aligns it with temp3 and
        // erases everything outside the shape, leaving only the inner part of the blur.
        canvas.drawBitmap(src, -tempOffset3[0], -tempOffset3[1], clearPaint);
        // temp still holds temp3's offsets, which are negative by the blur margin, and these rects
        // clear the left and top margins that src did not cover.
        canvas.drawRect(0,0,-temp[0],temp3.getHeight(),clearPaint);
        canvas.drawRect(0,0,temp3.getWidth(),-temp[1],clearPaint);
        canvas.setBitmap(bitmap);
        // The original pixels are cleared so only the outline layers remain.
        canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
        fillPaint.setColor(fillColor);
        // Each layer is drawn at its own offset. The inner glow and the 4-pixel halo take
        // fillColor, and the tighter 2-pixel halo takes glowColor on top.
        canvas.drawBitmap(temp3, tempOffset3[0], tempOffset3[1], fillPaint);
        canvas.drawBitmap(temp1, tempOffset1[0], tempOffset1[1], fillPaint);
        fillPaint.setColor(glowColor);
        canvas.drawBitmap(temp2,tempOffset2[0],tempOffset2[1],fillPaint);
        canvas.setBitmap(null);
        // The intermediate bitmaps are recycled, and canvas is left with no bitmap.
        temp2.recycle();
        temp1.recycle();
        temp3.recycle();
        src.recycle();
    }
}
