/*
 * Previews an info badge: setInfoBadgeStyle loads the style's nine-patch backgrounds, onMeasure
 * sizes the view to the text bounds plus the first background's padding, and onDraw stacks every
 * background over that area, tinting those marked tinted, then draws the text centred. Measuring
 * and drawing read both the style and the text, so both setters come before layout; setText alone
 * requests neither layout nor redraw.
 */
package com.quabevik.aqua.launcher.app.view.infobadge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeStyle;

import badge.BgDrawableSpec;

import java.util.ArrayList;
import java.util.List;

public class InfoBadgeDesignPreview extends View{

    private Paint textPaint;
    private Rect paddingRect;
    private Rect textRect;
    private List<NinePatchDrawable> bgDrawables;
    private List<BgDrawableSpec> bgDrawableSetList;
    private Rect bgRect;
    private InfoBadgeStyle infoBadgeStyle;

    private String text;

    public InfoBadgeDesignPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public InfoBadgeDesignPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfoBadgeDesignPreview(Context context) {
        super(context);
        init();
    }

    private void init() {
        paddingRect = new Rect();
        textRect = new Rect();
        bgRect = new Rect();
        textPaint = new Paint();

        Typeface typeFace = Typeface.defaultFromStyle(Typeface.BOLD);
        textPaint.setTypeface(typeFace);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // bgDrawables is built from this list in the same order, so index i refers to the same
        // spec in both.
        for (int i=0;i<bgDrawableSetList.size();i++) {
            Drawable d = bgDrawables.get(i);

            bgDrawables.get(i).setBounds(bgRect);
            if (bgDrawableSetList.get(i).tinted) {
                // MULTIPLY scales the drawable's colours by the style's background colour; the
                // filter stays on the drawable afterwards.
                d.setColorFilter(infoBadgeStyle.getBgColor(), PorterDuff.Mode.MULTIPLY);
            }
            d.draw(canvas);
        }

        // With CENTER alignment, half the width centres the text; textRect.top is negative (above
        // the baseline), so example: top padding 4 and textRect.top -12 put the baseline at 16,
        // aligning the glyph tops with the padding.
        canvas.drawText(text, bgRect.width() / 2, paddingRect.top - textRect.top, textPaint);

        super.onDraw(canvas);
    }

    public void setInfoBadgeStyle(InfoBadgeStyle infoBadgeStyle) {
        this.infoBadgeStyle = infoBadgeStyle;
        bgDrawableSetList = infoBadgeStyle.getShape().getBgDrawables();
        bgDrawables = new ArrayList<NinePatchDrawable>();
        for (BgDrawableSpec bgDrawableSet : bgDrawableSetList) {
            // Each resource is cast to NinePatchDrawable, so every spec must name a nine-patch.
            bgDrawables.add((NinePatchDrawable)getResources().getDrawable(bgDrawableSet.resId));
        }
        // A new shape can change padding and therefore size, so layout is requested.
        requestLayout();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before any style is set, the default View measurement is used.
        if (bgDrawables == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        textPaint.setColor(infoBadgeStyle.getTextColor());
        textPaint.setTextSize(infoBadgeStyle.getInfobadgeSize(getContext()));

        // Only the first background's padding frames the text; example: text bounds 30x12 with
        // padding 6,4,6,4 give a 42x20 view.
        bgDrawables.get(0).getPadding(paddingRect);
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        bgRect.set(0, 0, textRect.width() + paddingRect.left + paddingRect.right,
                        textRect.height() + paddingRect.top + paddingRect.bottom);

        setMeasuredDimension(bgRect.width(), bgRect.height());
    }

}
