/*
 * Holds the state of one crop rectangle: drawables for its border, overlay, frames and edge and
 * corner handles, the rectangle in float and integer form, and which edges the current drag
 * resizes. It has no behaviour beyond the edge tests on that mode, and the rect, bounds and
 * padding objects are final, so callers change them in place.
 */
package com.quabevik.common.ui.imagecrop;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CropRectLayer {
    /**
     * Each value names the edge or corner being dragged. The isContain tests report whether a mode
     * moves a given edge, so a corner answers true for both of its edges and None answers false
     * for all four.
     */
    public enum CropResizeMode {
        None, Left, Top, Right, Bottom, LeftTop, RightTop, LeftBottom, RightBottom;

        public static boolean isContainLeft(CropResizeMode val) {
            return val == Left || val == LeftTop || val == LeftBottom;
        }

        public static boolean isContainTop(CropResizeMode val) {
            return val == Top || val == LeftTop || val == RightTop;
        }

        public static boolean isContainRight(CropResizeMode val) {
            return val == Right || val == RightTop || val == RightBottom;
        }

        public static boolean isContainBottom(CropResizeMode val) {
            return val == Bottom || val == LeftBottom || val == RightBottom;
        }

        public static boolean isTwoWay(CropResizeMode val) {
            return val == LeftTop || val == RightBottom || val == RightTop || val == LeftBottom;
        }
    }

    public Drawable rightHandle;
    public Drawable leftHandle;
    public Drawable topHandle;
    public Drawable bottomHandle;
    public Drawable leftTopHandle;
    public Drawable rightTopHandle;
    public Drawable leftBottomHandle;
    public Drawable rightBottomHandle;
    public Drawable borderDrawable;
    public Drawable overlayDrawable;
    /** Crop frame, and the frame and edge handles drawn while the rect is being resized. */
    public Drawable frameDrawable, activeFrameDrawable;
    public Drawable leftActiveHandle, rightActiveHandle, topActiveHandle, bottomActiveHandle;
    public final Rect framePadding = new Rect();

    public final RectF rect = new RectF();
    public final Rect bounds = new Rect();
    public CropResizeMode resizeMode = CropResizeMode.None;
}
