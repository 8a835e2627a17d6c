/*
 * An ImageView that renders widget data through a WidgetDrawable into an offscreen bitmap and
 * shows that bitmap. While attached to a window, it registers a receiver for the minute tick and
 * for time and timezone changes; each broadcast only invalidates the view. onDraw resizes the
 * bitmap to the widget size when needed, clears it, lets the drawer paint it and then draws the
 * image.
 */
package com.quabevik.appwidget.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.quabevik.appwidget.object.WidgetData;

public class TimeTickImageView extends ImageView {
    private static final String ACTION_TIME_CHANGED = "android.intent.action.TIME_SET";
    private static final String ACTION_TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
    /**
     * Owned by this view; it is recycled and recreated whenever the widget size changes.
     */
    public Bitmap bitmap;
    public Canvas canvas;
    public WidgetDrawable drawer;
    public final BroadcastReceiver timeReceiver = new BroadcastReceiver() { // from class: com.quabevik.appwidget.view.TimeTickImageView.1
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            TimeTickImageView.this.invalidate();
        }
    };
    /**
     * Pairs registering with unregistering, so repeated attaches do not register twice and a
     * detach never unregisters a receiver that was not registered, which would throw.
     */
    public boolean registered = false;
    public WidgetData widgetData;

    public TimeTickImageView(Context context) {
        super(context);
    }

    @Override // android.widget.ImageView, android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.registered) {
            this.registered = true;
            IntentFilter intentFilter = new IntentFilter();
            // TIME_TICK is delivered once a minute and only to receivers registered in code, as
            // here.
            intentFilter.addAction("android.intent.action.TIME_TICK");
            intentFilter.addAction(ACTION_TIME_CHANGED);
            intentFilter.addAction(ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(this.timeReceiver, intentFilter);
        }
    }

    @Override // android.widget.ImageView, android.view.View
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.registered) {
            this.registered = false;
            getContext().unregisterReceiver(this.timeReceiver);
        }
    }

    @Override // android.widget.ImageView, android.view.View
    public void onDraw(Canvas canvas) {
        // Without widget data nothing is drawn, not even the ImageView contents.
        if (this.widgetData == null) {
            return;
        }
        Bitmap bitmap = this.bitmap;
        // Widths are truncated, so 200.7 by 100.2 gives a 200 by 100 bitmap; a width or height of
        // zero or less gives 1 by 1.
        boolean hasSize = this.widgetData.getWidth() > 0.0f && this.widgetData.getHeight() > 0.0f;
        int targetWidth = hasSize ? (int) this.widgetData.getWidth() : 1;
        int targetHeight = hasSize ? (int) this.widgetData.getHeight() : 1;
        // The bitmap and canvas are rebuilt only when the size changes.
        if (bitmap == null || bitmap.getWidth() != targetWidth || this.bitmap.getHeight() != targetHeight) {
            Bitmap bitmap2 = this.bitmap;
            if (bitmap2 != null) {
                // The old bitmap is recycled before it is replaced.
                bitmap2.recycle();
                this.bitmap = null;
            }
            WidgetData widgetData = this.widgetData;
            if (widgetData != null && widgetData.getWidth() > 0.0f && this.widgetData.getHeight() > 0.0f) {
                this.bitmap = Bitmap.createBitmap((int) this.widgetData.getWidth(), (int) this.widgetData.getHeight(), Bitmap.Config.ARGB_8888);
            } else {
                this.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            // The new bitmap becomes the image and gets its own canvas for the drawer.
            setImageBitmap(this.bitmap);
            this.canvas = new Canvas(this.bitmap);
        }
        // Clearing the bitmap on each draw stops pixels from the previous frame from showing
        // through.
        this.bitmap.eraseColor(Color.TRANSPARENT);
        WidgetDrawable widgetDrawable = this.drawer;
        if (widgetDrawable != null) {
            widgetDrawable.draw(this.canvas);
        }
        // The parent's draw runs last so it shows the freshly painted bitmap.
        super.onDraw(canvas);
    }
}
