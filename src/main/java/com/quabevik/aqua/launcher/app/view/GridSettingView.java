/*
 * A white panel inflated from a layout, holding two number pickers for grid columns and rows.
 * Callers can set the allowed range, which also resets both pickers to their defaults. They can
 * preset current values and read the choice back as one columns/rows result.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.buzzhome.R;

public class GridSettingView extends FrameLayout {
    public CustomNumberPicker columnsPicker;
    public CustomNumberPicker rowsPicker;
    /**
     * The allowed range for both pickers, 3 to 16 by default; setPickerRange changes it and
     * reapplies it.
     */
    public int minValue = 3;
    public int maxValue = 16;

    public GridSettingView(Context context) {
        super(context, null, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.grid_setting_view, this);

        columnsPicker = (CustomNumberPicker) findViewById(R.id.columns_picker);
        rowsPicker = (CustomNumberPicker) findViewById(R.id.rows_picker);

        applyPickerRanges();

        setBackgroundColor(Color.WHITE);
    }

    /**
     * Sets max before min on each picker, then resets the current values to 5 columns and 6 rows,
     * overwriting any earlier setPickerValues call.
     */
    public final void applyPickerRanges() {
        columnsPicker.setMaxValue(maxValue);
        columnsPicker.setMinValue(minValue);
        columnsPicker.setCurrentValue(5);
        columnsPicker.setFocusable(true);
        columnsPicker.setFocusableInTouchMode(true);

        rowsPicker.setMaxValue(maxValue);
        rowsPicker.setMinValue(minValue);
        rowsPicker.setCurrentValue(6);
        rowsPicker.setFocusable(true);
        rowsPicker.setFocusableInTouchMode(true);
    }

    public void setPickerValues(int columnsPickerValue, int rowsPickerValue) {
        columnsPicker.setCurrentValue(columnsPickerValue);
        rowsPicker.setCurrentValue(rowsPickerValue);
    }

    /**
     * Reapplying the range also resets the values to 5 and 6, so call setPickerValues after this,
     * not before.
     */
    public void setPickerRange(int min, int max) {
        this.minValue = min;
        this.maxValue = max;

        applyPickerRanges();
    }

    public int getColumnsPickerValue() {
        return columnsPicker.getValue();
    }

    public int getRowsPickerValue() {
        return rowsPicker.getValue();
    }

    /**
     * Reads both pickers at call time; the result does not follow later picker changes.
     */
    public GridSettingResult getGridSettingResult() {
        return new GridSettingResult(getColumnsPickerValue(), getRowsPickerValue());
    }

    public class GridSettingResult {
        public final int columns;
        public final int rows;

        public GridSettingResult(int columns, int rows) {
            this.columns = columns;
            this.rows = rows;
        }
    }
}
