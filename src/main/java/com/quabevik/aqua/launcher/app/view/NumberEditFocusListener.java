/*
 * Handles focus on the number picker's text field. Gaining focus selects all the text. Losing
 * focus clears the selection and commits the typed value to the picker.
 */
package com.quabevik.aqua.launcher.app.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public final class NumberEditFocusListener implements View.OnFocusChangeListener {
    public final CustomNumberPicker.CustomEditText editText;
    public final CustomNumberPicker picker;

    public NumberEditFocusListener(CustomNumberPicker.CustomEditText customEditText, CustomNumberPicker numberPicker) {
        this.editText = customEditText;
        this.picker = numberPicker;
    }

    @Override public final void onFocusChange(View view, boolean hasFocus) {
        CustomNumberPicker.CustomEditText customEditText = this.editText;
        CustomNumberPicker numberPicker = this.picker;
        if (hasFocus) {
            customEditText.selectAll();
        } else {
            customEditText.setSelection(0, 0);
            String text = ((TextView) view).getText().toString();
            // Empty text puts the picker's current value back into the field instead of changing
            // it.
            if (TextUtils.isEmpty(text)) {
                numberPicker.resetInputText();
                return;
            }
            int value;
            // Text that is not a whole number, such as "abc" or an int overflow like
            // "99999999999", falls back to currentValue. "12" commits 12.
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                value = numberPicker.currentValue;
            }
            numberPicker.changeValue(value);
        }
    }
}
