/*
 * Shows, and lets the user pick, the display format of the widget element in focus: either a
 * digital clock set or a single time or date part. bindWidgetData must run before reset. reset
 * reads the focus element from the bound WidgetData, remembers it and writes a label for it onto
 * the type button. For a clock set, the label comes from entries, which updateEntries rebuilds,
 * indexed by the set's type. For any other element, a chain of type checks picks a string
 * resource. Clicks on the button go to a ViewClickDispatcher built in onFinishInflate.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.DateDayNumber_01_31_Data;
import com.quabevik.appwidget.object.DateDayNumber_1_31_Data;
import com.quabevik.appwidget.object.DateDayOfWeekTextLongData;
import com.quabevik.appwidget.object.DateDayOfWeekTextLongLocaleData;
import com.quabevik.appwidget.object.DateDayOfWeekTextShortData;
import com.quabevik.appwidget.object.DateDayOfWeekTextShortLocaleData;
import com.quabevik.appwidget.object.DateDayOrdinalData;
import com.quabevik.appwidget.object.DateDayTextData;
import com.quabevik.appwidget.object.DateMonthNumber_01_12_Data;
import com.quabevik.appwidget.object.DateMonthNumber_0_12_Data;
import com.quabevik.appwidget.object.DateMonthTextLongData;
import com.quabevik.appwidget.object.DateMonthTextShortData;
import com.quabevik.appwidget.object.DateYearNumber_00_99_Data;
import com.quabevik.appwidget.object.DateYearNumber_1900_2100_Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_00_12Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_00_24Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_0_12Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_0_24Data;
import com.quabevik.appwidget.object.DigitalClockHourTextData;
import com.quabevik.appwidget.object.DigitalClockMinuteNumber_00_60_Data;
import com.quabevik.appwidget.object.DigitalClockMinuteNumber_0_60_Data;
import com.quabevik.appwidget.object.DigitalClockMinuteTextData;
import com.quabevik.appwidget.object.DigitalClockSetData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailDigitalClockSetSubView extends RelativeLayout implements FocusableWidgetView {

    /**
     * Assigned in onFinishInflate, and reset writes to it, so reset must not run before inflation
     * has finished.
     */
    public Button typeButton;
    public WidgetData widgetData;
    public TimeTickImageView host;

    /**
     * Focus element that reset last handled, compared by reference to skip repeated work.
     */
    public AbsObjectData focusData;
    /**
     * Labels for the format choices of the current focus kind. It starts as the time_format array
     * and updateEntries replaces it. For a clock set, reset indexes it by the set's type, so type
     * 1 shows the second label.
     */
    public String[] entries;
    public FocusChangeListener focusListener;

    public EditorDetailDigitalClockSetSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded at construction, so entries is never null even before updateEntries runs.
        this.entries = getResources().getStringArray(R.array.time_format);
    }

    @Override
    public void reset() {
        // Before bindWidgetData there is no data to read, so reset does nothing.
        if(widgetData == null) {
            return;
        }
        AbsObjectData focusData = widgetData.getFocusData();
        // Skips the work when the same non-null element is still focused. A null focus always
        // passes and falls to the else branch, where no check matches and the button text stays as
        // it was.
        if(focusData != null && this.focusData==focusData) {
            return;
        }
        this.focusData = focusData;
        // A clock set's label is taken from entries by its type, so entries is rebuilt first. A
        // type outside 0 to entries.length - 1 throws ArrayIndexOutOfBoundsException.
        if(focusData instanceof DigitalClockSetData) {
            updateEntries();
            typeButton.setText(entries[((DigitalClockSetData)focusData).getType()]);
        }
        else {
            // Every other element gets a fixed label for its concrete class. The first matching
            // check wins, and the hour and minute text classes share the same text label.
            AbsObjectData focusDataSub = widgetData.getFocusData();
            Context c = getContext();
            
            if(focusDataSub instanceof DigitalClockHourNumber_00_12Data)
                typeButton.setText(c.getString(R.string.number_00_12));

            else if(focusDataSub instanceof DigitalClockHourNumber_00_24Data)
                typeButton.setText(c.getString(R.string.number_00_24));

            else if(focusDataSub instanceof DigitalClockHourNumber_0_12Data)
                typeButton.setText(c.getString(R.string.number_0_12));

            else if(focusDataSub instanceof DigitalClockHourNumber_0_24Data)
                typeButton.setText(c.getString(R.string.number_0_24));

            else if(focusDataSub instanceof DigitalClockHourTextData)
                typeButton.setText(c.getString(R.string.text));

            else if(focusDataSub instanceof DigitalClockMinuteNumber_0_60_Data)
                typeButton.setText(c.getString(R.string.number_0_60));

            else if(focusDataSub instanceof DigitalClockMinuteNumber_00_60_Data)
                typeButton.setText(c.getString(R.string.number_00_60));

            else if(focusDataSub instanceof DigitalClockMinuteTextData)
                typeButton.setText(c.getString(R.string.text));
            
            else if(focusDataSub instanceof DateYearNumber_00_99_Data)
                typeButton.setText(c.getString(R.string.year_number_short));

            else if(focusDataSub instanceof DateYearNumber_1900_2100_Data)
                typeButton.setText(c.getString(R.string.year_number_long));

            else if(focusDataSub instanceof DateMonthNumber_0_12_Data)
                typeButton.setText(c.getString(R.string.month_number_short));

            else if(focusDataSub instanceof DateMonthNumber_01_12_Data)
                typeButton.setText(c.getString(R.string.month_number_long));

            else if(focusDataSub instanceof DateMonthTextLongData)
                typeButton.setText(c.getString(R.string.month_text_long));
	
            else if(focusDataSub instanceof DateMonthTextShortData)
                typeButton.setText(c.getString(R.string.month_text_short));

            else if(focusDataSub instanceof DateDayOrdinalData)
                typeButton.setText(c.getString(R.string.day_ordinal));
	
            else if(focusDataSub instanceof DateDayNumber_1_31_Data)
                typeButton.setText(c.getString(R.string.day_number_short));

            else if(focusDataSub instanceof DateDayNumber_01_31_Data)
                typeButton.setText(c.getString(R.string.day_number_long));
	
            else if(focusDataSub instanceof DateDayTextData)
                typeButton.setText(c.getString(R.string.day_text));
	
            else if(focusDataSub instanceof DateDayOfWeekTextLongData)
                typeButton.setText(c.getString(R.string.day_of_week_text_long));

            else if (focusDataSub instanceof DateDayOfWeekTextLongLocaleData)
                typeButton.setText(c.getString(R.string.day_of_week_locale_text_long));
            
            else if(focusDataSub instanceof DateDayOfWeekTextShortData)
                typeButton.setText(c.getString(R.string.day_of_week_text_short));

            else if (focusDataSub instanceof DateDayOfWeekTextShortLocaleData)
                typeButton.setText(c.getString(R.string.day_of_week_locale_text_short));
        }
    }

    /**
     * Rebuilds entries with the format choices for the kind of element in focus. That is
     * time_format for a clock set, five labels for the hour kinds, three for minute, two for year,
     * and four each for month, day and day of week. A focus that matches none of these, null
     * included, leaves entries unchanged. widgetData must be bound first, since it is dereferenced
     * without a check.
     */
    public final void updateEntries() {
        AbsObjectData focusData = widgetData.getFocusData();
        if (focusData instanceof DigitalClockSetData) {
            entries = getResources().getStringArray(R.array.time_format);
        } else if (focusData instanceof DigitalClockHourNumber_00_12Data
                || focusData instanceof DigitalClockHourNumber_00_24Data
                || focusData instanceof DigitalClockHourNumber_0_12Data
                || focusData instanceof DigitalClockHourNumber_0_24Data
                || focusData instanceof DigitalClockHourTextData) {

            // Text comes first, then the 24-hour and the 12-hour ranges, each with the unpadded
            // form before the padded one.
            entries = new String[]{
                    getContext().getString(R.string.text),
                    getContext().getString(R.string.number_0_24),
                    getContext().getString(R.string.number_00_24),
                    getContext().getString(R.string.number_0_12),
                    getContext().getString(R.string.number_00_12)
            };
        } else if (focusData instanceof DigitalClockMinuteNumber_0_60_Data
                            || focusData instanceof DigitalClockMinuteNumber_00_60_Data
                            || focusData instanceof DigitalClockMinuteTextData) {
                    
            // Same layout as the hour list: text, then the unpadded and the padded minute range.
            entries = new String[]{
                    getContext().getString(R.string.text),
                    getContext().getString(R.string.number_0_60),
                    getContext().getString(R.string.number_00_60)
            };
            
        } else if (focusData instanceof DateYearNumber_00_99_Data
                || focusData instanceof DateYearNumber_1900_2100_Data) {
            // The long year label comes before the short one, the reverse of the order of the type
            // checks above.
            entries = new String[]{
                    getContext().getString(R.string.year_number_long),
                    getContext().getString(R.string.year_number_short)
            };
        } else if (focusData instanceof DateMonthNumber_0_12_Data
                || focusData instanceof DateMonthNumber_01_12_Data
                || focusData instanceof DateMonthTextLongData
                || focusData instanceof DateMonthTextShortData) {
            entries = new String[]{
                    getContext().getString(R.string.month_text_long),
                    getContext().getString(R.string.month_text_short),
                    getContext().getString(R.string.month_number_long),
                    getContext().getString(R.string.month_number_short),
            };
        } else if (focusData instanceof DateDayOrdinalData
                || focusData instanceof DateDayNumber_1_31_Data
                || focusData instanceof DateDayNumber_01_31_Data
                || focusData instanceof DateDayTextData) {
            // Text first, then the padded and the unpadded number, then the ordinal form.
            entries = new String[]{
                    getContext().getString(R.string.day_text),
                    getContext().getString(R.string.day_number_long), 
                    getContext().getString(R.string.day_number_short),
                    getContext().getString(R.string.day_ordinal),
            };
        } else if (focusData instanceof DateDayOfWeekTextLongData
                || focusData instanceof DateDayOfWeekTextShortData
                || focusData instanceof DateDayOfWeekTextShortLocaleData
                || focusData instanceof DateDayOfWeekTextLongLocaleData) {
            entries = new String[]{
                    getContext().getString(R.string.day_of_week_text_long),
                    getContext().getString(R.string.day_of_week_text_short),
                    getContext().getString(R.string.day_of_week_locale_text_long),
                    getContext().getString(R.string.day_of_week_locale_text_short)
            };
        }
    }

    /**
     * Only stores the references. Call reset afterwards to show the label for the current focus.
     */
    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView host) {
        this.widgetData = widgetData;
        this.host = host;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        
        // One dispatcher, created with this view and the number 2, receives clicks on the type
        // button.
        ViewClickDispatcher listener = new ViewClickDispatcher(this, 2);
        typeButton = (Button)findViewById(R.id.btnType);
        typeButton.setOnClickListener(listener);

    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
        // Keeps the listener in the public focusListener field.
        this.focusListener = listener;
    }
}
