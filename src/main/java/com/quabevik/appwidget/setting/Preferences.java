/*
 * A settings row that displays a color swatch: it stores a color and an opacity and, once the row
 * view is bound, applies both to a preview view inside that row. Setter calls made before binding
 * only store the values, and onBindView applies them later; calls made after binding update the
 * swatch at once. The color-change listener is only stored and returned here.
 */
package com.quabevik.appwidget.setting;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.quabevik.appwidget.R;
import com.quabevik.appwidget.WidgetUtil;

public class Preferences extends Preference {
    
    /**
     * Null until onBindView finds the preview, which is why both setters check it before touching
     * the view.
     */
    View colorView = null;
    
    public Preferences(Context context) {
        super(context);
    }

    public Preferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preferences(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private int colorCode;
    private int opacity;
    
    public static interface OnColorChangedListener {
        void onColorChanged(int color, int opacity);
    }
    
    public View currentview;
    private OnColorChangedListener listener;
    
    
    public OnColorChangedListener getListener() {
        return listener;
    }

    public void setListener(OnColorChangedListener listener) {
        this.listener = listener;
    }
    
    
    
    public int getColor() {
        return colorCode;
    }

    public void setColor(int colorCode) {
        this.colorCode = colorCode;
        if(colorView != null) {
            colorView.setBackgroundColor(colorCode);
        }
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        
        if(colorView != null) {
            // setAlpha takes 0 to 1, so the converted value is divided by 100; a converted value
            // of 100 gives 1.0, fully opaque.
            colorView.setAlpha(WidgetUtil.alphaToOpacity(opacity) / 100.0f);
        }
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        colorView = view.findViewById(R.id.colorPreview_setting);
        colorView.setBackgroundColor(colorCode);
        colorView.setAlpha(WidgetUtil.alphaToOpacity(opacity) / 100.0f);
    }
    
    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
    }
    

}
