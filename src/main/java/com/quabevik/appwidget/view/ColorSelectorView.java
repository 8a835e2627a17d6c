/*
 * A LinearLayout that shows one color twice: as a swatch and as a six-digit hex label, with the
 * swatch's alpha driven separately by an opacity percentage. onFinishInflate looks up both child
 * views and routes their clicks to one ClickDispatcher. setColor and setOpacity write to those
 * views, so they may only be called after inflation has finished.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.clicks.ClickDispatcher;
import app.text.TextBuilders;
import com.quabevik.aqua.launcher.buzzhome.R;

public class ColorSelectorView extends LinearLayout {

    /**
     * Contract the owner registers through setListener; onColorPreview receives an opacity value
     * rather than a color.
     */
    public interface OnColorChangeListener {
        void onColorChanged(ColorSelectorView colorSelector, int color);
        void onColorPreview(int opacity);
    }

    public TextView colorCodeText;
    public View colorPreview;

    public OnColorChangeListener listener;

    /**
     * Opaque black by default; the top byte is alpha, which the hex label leaves out.
     */
    public int color = 0xFF000000;
    /**
     * Percentage that setOpacity divides by 100, so 100 is fully opaque and 50 is half
     * transparent.
     */
    public int opacity = 100;

    public boolean colorUpdating = false;

    public int getColor() {
        return color;
    }

    public int getOpacity() {
        return opacity;
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // One dispatcher instance serves both the code label and the swatch, so a click on either
        // reaches the same handler.
        final ClickDispatcher uiEventProcessMap = new ClickDispatcher(ColorSelectorView.this, 1);

        //-----------------------------------------------------
        // initialize color
        // - preview, color code text
        //-----------------------------------------------------
        colorCodeText = (TextView) findViewById(R.id.colorCodeText);
        colorCodeText.setOnClickListener(uiEventProcessMap);

        colorPreview = findViewById(R.id.colorPreview);
        colorPreview.setOnClickListener(uiEventProcessMap);
    }

    /**
     * Stores the full ARGB value, paints the swatch with it (alpha included) and rewrites the
     * label.
     */
    public void setColor(int color) {
        this.color = color;

        colorUpdating = true;
        colorPreview.setBackgroundColor(this.color);
        // %08x zero-pads to eight lowercase hex digits, so small values keep a fixed width:
        // 0x336699 becomes "00336699" and is shown as "#336699".
        String hexColor = String.format("%08x", this.color);
        // The alpha byte is dropped by skipping two digits, e.g. 0xFF336699 gives
        // "ff336699", which is shown as "#336699".
        if (hexColor.length() >= 2) {
            colorCodeText.setText(TextBuilders.startBuilder("#").append(hexColor.substring(2)).toString());
        } else {
            colorCodeText.setText("#" + hexColor);
        }
        if (!colorUpdating && listener != null) {
            listener.onColorChanged(ColorSelectorView.this, this.color);
        }
        colorUpdating = false;
    }


    public void setListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        // The percentage becomes a 0.0 to 1.0 view alpha, e.g. 40 gives 0.4, and is not clamped
        // here. Only the swatch fades; the label text is unaffected.
        colorPreview.setAlpha((float)opacity/(float)100);
    }

}
