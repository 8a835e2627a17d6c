/*
 * CheckBox subclass that adds no behaviour; it only forwards the constructor used for XML
 * inflation.
 */
package com.quabevik.appwidget.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxButtonWithPaddingFix extends CheckBox {
    public CheckBoxButtonWithPaddingFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
