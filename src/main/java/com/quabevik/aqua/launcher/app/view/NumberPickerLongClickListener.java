/*
 * Starts continuous stepping when an increment or decrement button of the number picker is
 * long-pressed.
 */
package com.quabevik.aqua.launcher.app.view;

import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;

public final class NumberPickerLongClickListener implements View.OnLongClickListener {
    public final CustomNumberPicker picker;

    public NumberPickerLongClickListener(CustomNumberPicker numberPicker) {
        this.picker = numberPicker;
    }

    @Override public final boolean onLongClick(View view) {
        CustomNumberPicker numberPicker = this.picker;
        numberPicker.inputText.clearFocus();
        // Only the np_increment button counts up, and any other view counts down.
        boolean increment = view.getId() == R.id.np_increment;
        numberPicker.inputText.clearFocus();
        // Stops pending callbacks before the updater is posted again.
        numberPicker.removeAllCallbacks();
        // The updater is created once and then reused for later long-presses.
        if (numberPicker.longPressUpdater == null) {
            numberPicker.longPressUpdater = numberPicker.new LongPressUpdater();
        }
        CustomNumberPicker.LongPressUpdater updater = numberPicker.longPressUpdater;
        if (updater != null) {
            updater.increment = increment;
        }
        numberPicker.post(updater);
        // Returns true to consume the long press, so no ordinary click follows.
        return true;
    }
}
