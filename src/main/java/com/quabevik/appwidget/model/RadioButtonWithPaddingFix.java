/*
 * A RadioButton that, on platform versions before API 17, adds the intrinsic width of the app's
 * radio button drawable to its left compound padding; from API 17 on it keeps the base padding.
 */
package com.quabevik.appwidget.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.quabevik.appwidget.R;

public class RadioButtonWithPaddingFix extends RadioButton {

    public RadioButtonWithPaddingFix(Context context) {
        super(context);
    }

    public RadioButtonWithPaddingFix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioButtonWithPaddingFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public int getCompoundPaddingLeft() {
        int padding = super.getCompoundPaddingLeft();
        // Example: if the base padding is 10 and the drawable is 32 wide, the result is 42 below
        // API 17 and 10 otherwise; a null drawable adds 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The drawable is loaded from resources on each call rather than cached.
            Drawable buttonDrawable = getResources().getDrawable(R.drawable.buzz_radio_button_drawable);
            padding += (buttonDrawable != null ? buttonDrawable.getIntrinsicWidth() : 0);
        }
        
        return padding;
    }
}
