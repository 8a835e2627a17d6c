/*
 * Holds the state of a crop overlay: the crop rectangle in floating point, the image bounds in
 * whole pixels, the drawables for dimming, frame, edges, pressed edges, crop shapes and corner
 * handles, plus the chosen dim shape and the current resize mode.
 */
package com.quabevik.aqua.launcher.app.animicon;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CropRectLayer {
    public enum CropResizeMode {
        None, Left, Top, Right, Bottom, LeftTop, RightTop, LeftBottom, RightBottom;

        /**
         * Each isContain test is true for its own side and the two corners on that side; for
         * example LeftTop passes isContainLeft and isContainTop, and None passes none of them.
         */
        public static boolean isContainLeft(CropResizeMode resizeMode) {
            return resizeMode == Left || resizeMode == LeftTop || resizeMode == LeftBottom;
        }

        public static boolean isContainRight(CropResizeMode resizeMode) {
            return resizeMode == Right || resizeMode == RightTop || resizeMode == RightBottom;
        }

        public static boolean isContainTop(CropResizeMode resizeMode) {
            return resizeMode == Top || resizeMode == LeftTop || resizeMode == RightTop;
        }

        public static boolean isContainBottom(CropResizeMode resizeMode) {
            return resizeMode == Bottom || resizeMode == LeftBottom || resizeMode == RightBottom;
        }

        /**
         * True only for the four corner modes, each of which touches two sides.
         */
        public static boolean isTwoWay(CropResizeMode resizeMode) {
            return (resizeMode == LeftTop || resizeMode == RightBottom || resizeMode == RightTop || resizeMode == LeftBottom) ? true : false;
        }
    }

    public enum CropDimShape {
        Rectangle, Oval
    }

    public final RectF cropRect = new RectF();
    public final Rect imageBounds = new Rect();

    public Drawable ovalDimDrawable;
    public Drawable rectangleDimDrawable;
    public Drawable frameDrawable;
    public Drawable leftEdgeDrawable, topEdgeDrawable, rightEdgeDrawable, bottomEdgeDrawable;
    public Drawable leftEdgePressedDrawable, topEdgePressedDrawable, rightEdgePressedDrawable, bottomEdgePressedDrawable;
    public Drawable ovalCropDrawable, rectangleCropDrawable;
    public Drawable leftTopHandleDrawable, rightTopHandleDrawable;
    public Drawable leftBottomHandleDrawable, rightBottomHandleDrawable;
    public CropDimShape dimShape = CropDimShape.Rectangle;
    /**
     * Starts at None, for which every test above returns false.
     */
    public CropResizeMode resizeMode = CropResizeMode.None;
}
