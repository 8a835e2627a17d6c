/*
 * Draws a widget's preview image in a box that is cellWidth·spanX wide and cellHeight·spanY tall.
 * When the background is a nine-patch, its padding is taken out of the area the preview must fit
 * in. The preview is shrunk to fit that area if needed and centred in it. The background is drawn
 * under it only when the scaled preview covers fewer cells than the requested spans, as
 * LauncherAppWidgetManager counts them.
 */
package com.quabevik.aqua.launcher.app.appwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import com.quabevik.aqua.launcher.libcore.R;

public class AppWidgetDragView extends View {
    private Drawable preview;
    private Drawable background;

    private LauncherAppWidgetManager appWidgetManager;

    private int spanX;
    private int spanY;
    private int cellHeight;
    private int cellWidth;
    private final Rect ninePatchPaddingRect = new Rect();

    public AppWidgetDragView(Context context, Drawable preview, int spanX, int spanY, int cellWidth, int cellHeight) {
        super(context, null);

        this.preview = preview;
        this.spanX = spanX;
        this.spanY = spanY;
        this.cellHeight = cellHeight;
        this.cellWidth = cellWidth;

        init();
    }

    private void init() {
        appWidgetManager = new LauncherAppWidgetManager(getContext());
        background = getResources().getDrawable(R.drawable.appwidget_dragview_bg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the size comes from the cells alone: for example, 3 by
        // 2 cells of 80 by 100 pixels measure 240 by 200.
        int h = cellHeight * spanY;
        int w = cellWidth * spanX;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = preview.getIntrinsicWidth();
        int h = preview.getIntrinsicHeight();
        int bW = getWidth();
        int bH = getHeight();
        int paddingLeft = 0;
        int paddingTop = 0;

        if (background instanceof NinePatchDrawable) {
            NinePatchDrawable ninePatch = (NinePatchDrawable) background;
            ninePatch.getPadding(ninePatchPaddingRect);
            bW -= ninePatchPaddingRect.left + ninePatchPaddingRect.right;
            bH -= ninePatchPaddingRect.top + ninePatchPaddingRect.bottom;
            // The preview is offset by the left and top padding only, because the right and bottom
            // padding were already taken out of bW and bH.
            paddingLeft = ninePatchPaddingRect.left;
            paddingTop = ninePatchPaddingRect.top;
        }

        float scaleW = (float) bW / w;
        float scaleH = (float) bH / h;

        // The preview is only ever shrunk, never enlarged, and the smaller ratio keeps its aspect.
        // For example, an area of 200 by 100 and a preview of 400 by 100 give ratios 0.5 and 1, so
        // the scale is 0.5 and the preview becomes 200 by 50. The int results are truncated.
        if (scaleW < 1 || scaleH < 1) {
            float scale = Math.min(scaleW, scaleH);
            w *= scale;
            h *= scale;
        }

        int x = bW / 2 - w / 2 + paddingLeft;
        int y = bH / 2 - h / 2 + paddingTop;

        int right = x + w;
        int bottom = y + h;

        int previewSpanX = appWidgetManager.getWidgetSpanX(w);
        int previewSpanY = appWidgetManager.getWidgetSpanY(h);
        // Although the preview was fitted inside the padding, the background covers the whole
        // view.
        if (spanX > previewSpanX || spanY > previewSpanY) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }

        preview.setBounds(x, y, right, bottom);
        preview.draw(canvas);

        super.onDraw(canvas);
    }

}
