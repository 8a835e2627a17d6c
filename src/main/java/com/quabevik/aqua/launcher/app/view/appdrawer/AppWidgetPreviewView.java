package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Drag preview of a widget taken from the drawer: its image at the size the widget will take on
 * the desktop (span times the cell size of the desktop's current page), scaled to fit.
 */
public class AppWidgetPreviewView extends ImageView {
    public final int previewWidth;
    public final int previewHeight;

    public AppWidgetPreviewView(Context context, Drawable drawable, int spanX, int spanY, int cellWidth, int cellHeight) {
        super(context);
        this.previewWidth = spanX * cellWidth;
        this.previewHeight = spanY * cellHeight;
        setScaleType(ScaleType.FIT_CENTER);
        setImageDrawable(drawable);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(previewWidth, previewHeight);
    }
}
