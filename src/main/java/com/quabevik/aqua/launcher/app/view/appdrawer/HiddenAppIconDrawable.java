/*
 * Draws an app icon darkened by a multiply filter, with an eye drawable centered over it. Both are
 * scaled by one factor that fits the icon inside the bounds without enlarging it. Intrinsic size
 * comes from the wrapped icon, so the drawable measures like the plain icon.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ApplicationData;

public class HiddenAppIconDrawable extends Drawable {

    private Drawable hiddenEye;
    private ApplicationData.AppIconDrawable iconDrawable;

    public HiddenAppIconDrawable(Context context, Drawable drawable) {
        // Requires an ApplicationData.AppIconDrawable because draw() reads its bitmap; any other
        // Drawable type throws ClassCastException here, while null is accepted and makes draw() do
        // nothing.
        iconDrawable = (ApplicationData.AppIconDrawable)drawable;
        Resources resources = context.getResources();
        hiddenEye = resources.getDrawable(R.drawable.all_apps_hidden_app_eye);
    }

    @Override
    public void draw(Canvas canvas) {
        if (iconDrawable == null)
            return;

        final Rect bounds = getBounds();

        int intrinsicWidth = iconDrawable.getIntrinsicWidth();
        int intrinsicHeight = iconDrawable.getIntrinsicHeight();

        int boundsWidth = bounds.width();
        int boundsHeight = bounds.height();

        float vscale = (float)boundsWidth / intrinsicWidth;
        float hscale = (float)boundsHeight / intrinsicHeight;

        // The smaller ratio keeps the whole icon inside the bounds, and the cap at 1 prevents
        // upscaling. Example: a 192x192 icon in 144x160 bounds gives ratios 0.75 and 0.833, so it
        // draws at 144x144, shifted 8 pixels down to stay centered.
        float scale = Math.min(vscale, hscale);
        if (scale > 1)
            scale = 1;

        int width = (int)(intrinsicWidth * scale);
        int height = (int)(intrinsicHeight * scale);
        int left = bounds.left + (boundsWidth - width) / 2;
        int top = bounds.top + (boundsHeight - height) / 2;

        Paint paint = new Paint();
        // Multiplying by a dark gray darkens every color of the icon.
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#2c2c2c"), PorterDuff.Mode.MULTIPLY));

        Bitmap bitmap = iconDrawable.getBitmap();
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + width, top + height), paint);

        intrinsicWidth = (int)(hiddenEye.getIntrinsicWidth() * scale);
        intrinsicHeight = (int)(hiddenEye.getIntrinsicHeight() * scale);
        // Saving here and restoring after the draw keeps the translate from shifting later drawing
        // on this canvas.
        canvas.save();

        // The eye uses the same scale and is moved from the icon's top-left corner to its center;
        // at scale 0.75 a 96-pixel eye becomes 72 and moves 144/2 - 72/2 = 36 each way.
        int translateX = width/2 - intrinsicWidth/2;
        int translateY = height/2 - intrinsicHeight/2;

        hiddenEye.setBounds(left, top, left + intrinsicWidth, top + intrinsicHeight);
        canvas.translate(translateX, translateY);
        hiddenEye.draw(canvas);

        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return (iconDrawable != null) ? iconDrawable.getIntrinsicWidth() : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (iconDrawable != null) ? iconDrawable.getIntrinsicHeight() : super.getIntrinsicHeight();
    }

}
