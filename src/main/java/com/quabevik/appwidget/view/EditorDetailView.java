/*
 * Switches the editor's detail area between five tool panels (deco, size, move, rotate,
 * attribute), each paired with a toggle button, and shows at most one panel at a time.
 * onFinishInflate must run first, because it looks up every button and panel that the other
 * methods use without null checks. updateFocusData reads the focused object from widgetData,
 * enables the buttons that suit that object's type and picks a default panel through setFocus.
 * setFocus clears all panels and buttons, then binds, resets and shows the chosen panel, passing
 * it widgetData and panelContext, which callers set from outside.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.clicks.ClickDispatcher;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.AnalogClockData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.BatteryBarData;
import com.quabevik.appwidget.object.BatteryCircleData;
import com.quabevik.appwidget.object.BatteryTextData;
import com.quabevik.appwidget.object.CircularArcClockData;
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
import com.quabevik.appwidget.object.DateTimeSetData;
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
import com.quabevik.appwidget.object.ImageData;
import com.quabevik.appwidget.object.ShapeOvalData;
import com.quabevik.appwidget.object.ShapeRectData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailView extends LinearLayout {
    public static final int NONE = 0;
    public enum FOCUS {
        ATTRIBUTE, DECO, SIZE, MOVE, ROTATE,
    }

    public ToggleButton btnDeco;
    public ToggleButton btnSize;
    public ToggleButton btnMove;
    public ToggleButton btnRotate;
    public ToggleButton btnAttribute;
    public View selectObjectView;
    public View decoTab;
    public FocusableWidgetView decoPanel;
    public FocusableWidgetView sizePanel;
    public FocusableWidgetView movePanel;
    public FocusableWidgetView rotatePanel;
    public FocusableWidgetView attributePanel;
    public TimeTickImageView panelContext;

    public WidgetData widgetData;

    /**
     * The active panel kind; null means no panel is open and selectObjectView is shown instead.
     */
    public FOCUS focus;
    /**
     * The object last handled by updateFocusData; it is compared by identity so the buttons are
     * only reconfigured when a different object gets focus.
     */
    public AbsObjectData focusData;
    /**
     * The panel that setFocus last showed, or null; updateFocusData resets it on every call.
     */
    public FocusableWidgetView currentPanel;

    public EditorDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls setEnabled only when the state actually changes; enable below follows the same rule.
     */
    public final void disable(TextView b) {
        if (b.isEnabled()) {
            b.setEnabled(false);
        }
    }

    public final void enable(TextView b) {
        if (!b.isEnabled()) {
            b.setEnabled(true);
        }

    }

    /**
     * Returns false and changes nothing when f equals the current focus. Because focus starts out
     * null, a first call with null returns false and leaves selectObjectView as the layout set it.
     */
    public boolean setFocus(FOCUS f) {

        if (this.focus == f) {
            return false;
        }
        this.focus = f;

        // Every panel is hidden and every button unchecked before one is chosen, so the previous
        // panel never stays visible next to the new one.
        sizePanel.setVisibility(GONE);
        movePanel.setVisibility(GONE);
        rotatePanel.setVisibility(GONE);
        attributePanel.setVisibility(GONE);
        decoPanel.setVisibility(GONE);
        btnDeco.setChecked(false);
        btnSize.setChecked(false);
        btnMove.setChecked(false);
        btnRotate.setChecked(false);
        btnAttribute.setChecked(false);

        selectObjectView.setVisibility(GONE);

        // A null focus shows the prompt to select an object and leaves no current panel.
        if (f == null) {
            currentPanel = null;
            selectObjectView.setVisibility(VISIBLE);
            return true;
        }

        switch (f) {
        case ATTRIBUTE:
            // The panel is bound to the current widget data before reset and show, so reset acts
            // on the new data; the other four cases follow the same order.
            attributePanel.bindWidgetData(widgetData, panelContext);
            attributePanel.reset();
            attributePanel.setVisibility(VISIBLE);
            currentPanel = attributePanel;
            btnAttribute = findViewById(R.id.btnAttribute);
            btnAttribute.setChecked(true);
            break;
        case DECO:
            decoPanel.bindWidgetData(widgetData, panelContext);
            decoPanel.reset();
            decoPanel.setVisibility(VISIBLE);
            currentPanel = decoPanel;
            btnDeco = findViewById(R.id.btnDeco);
            btnDeco.setChecked(true);
            break;
        case SIZE:
            sizePanel.bindWidgetData(widgetData, panelContext);
            sizePanel.reset();
            sizePanel.setVisibility(VISIBLE);
            currentPanel = sizePanel;
            btnSize = findViewById(R.id.btnSize);
            btnSize.setChecked(true);
            break;
        case MOVE:
            movePanel.bindWidgetData(widgetData, panelContext);
            movePanel.reset();
            movePanel.setVisibility(VISIBLE);
            currentPanel = movePanel;
            btnMove = findViewById(R.id.btnMove);
            btnMove.setChecked(true);
            break;
        case ROTATE:
            rotatePanel.bindWidgetData(widgetData, panelContext);
            rotatePanel.reset();
            rotatePanel.setVisibility(VISIBLE);
            currentPanel = rotatePanel;
            btnRotate = findViewById(R.id.btnRotate);
            btnRotate.setChecked(true);
            break;
        }
        return true;
    }

    /**
     * Does all its work only when widgetData is set and its focused object differs from the last
     * one seen. Each object type maps to a set of enabled buttons and a default panel. For
     * example, a BackgroundData enables deco, size and move, disables rotate and attribute, and
     * opens the size panel. In every case the current panel is reset at the end.
     */
    public void updateFocusData() {

        if (widgetData != null) {
            AbsObjectData focusData = widgetData.getFocusData();
            if (this.focusData != focusData) {
                this.focusData = focusData;

                decoTab.setVisibility(VISIBLE);

                if (focusData==null) {
                    // With no focused object, all five buttons are disabled and the select-object
                    // prompt is shown.
                    disable(btnDeco);
                    disable(btnSize);
                    disable(btnMove);
                    disable(btnRotate);
                    disable(btnAttribute);
                    setFocus(null);
                } else if (focusData instanceof BackgroundData) {
                    enable(btnDeco);
                    enable(btnSize);
                    enable(btnMove);
                    disable(btnRotate);
                    disable(btnAttribute);
                    setFocus(FOCUS.SIZE);
                } else if ((focusData instanceof ShapeOvalData)
                        || (focusData instanceof ShapeRectData)
                        || (focusData instanceof BatteryBarData)
                        || (focusData instanceof BatteryCircleData)
                        || (focusData instanceof BatteryTextData)
                        || (focusData instanceof AnalogClockData)
                        || (focusData instanceof CircularArcClockData)
                ) {
                    enable(btnDeco);
                    enable(btnSize);
                    enable(btnMove);
                    enable(btnRotate);
                    disable(btnAttribute);
                    setFocus(FOCUS.DECO);
                } else if (focusData instanceof ImageData) {
                    disable(btnDeco);
                    enable(btnSize);
                    enable(btnMove);
                    enable(btnRotate);
                    enable(btnAttribute);
                    if (focus == null || focus == FOCUS.DECO) {
                        setFocus(FOCUS.SIZE);
                    }
                } else if (focusData instanceof DateTimeSetData) {
                    enable(btnDeco);
                    enable(btnSize);
                    enable(btnMove);
                    enable(btnRotate);
                    enable(btnAttribute);
                    setFocus(FOCUS.ATTRIBUTE);

                } else if (focusData instanceof DigitalClockSetData ||
                        focusData instanceof DigitalClockMinuteTextData ||
                        focusData instanceof DigitalClockMinuteNumber_0_60_Data ||
                        focusData instanceof DigitalClockMinuteNumber_00_60_Data ||
                        focusData instanceof DigitalClockHourTextData ||
                        focusData instanceof DigitalClockHourNumber_0_12Data ||
                        focusData instanceof DigitalClockHourNumber_00_12Data ||
                        focusData instanceof DigitalClockHourNumber_0_24Data ||
                        focusData instanceof DigitalClockHourNumber_00_24Data ||
                        focusData instanceof DateYearNumber_00_99_Data ||
                        focusData instanceof DateYearNumber_1900_2100_Data ||
                        focusData instanceof DateMonthNumber_0_12_Data ||
                        focusData instanceof DateMonthNumber_01_12_Data ||
                        focusData instanceof DateMonthTextLongData ||
                        focusData instanceof DateMonthTextShortData ||
                        focusData instanceof DateDayOrdinalData ||
                        focusData instanceof DateDayNumber_1_31_Data ||
                        focusData instanceof DateDayNumber_01_31_Data ||
                        focusData instanceof DateDayTextData ||
                        focusData instanceof DateDayOfWeekTextLongData ||
                        focusData instanceof DateDayOfWeekTextShortData ||
                        focusData instanceof DateDayOfWeekTextLongLocaleData ||
                        focusData instanceof DateDayOfWeekTextShortLocaleData) {
                    enable(btnDeco);
                    enable(btnSize);
                    enable(btnMove);
                    enable(btnRotate);
                    enable(btnAttribute);
                    setFocus(FOCUS.ATTRIBUTE);
                } else {
                    enable(btnDeco);
                    enable(btnSize);
                    enable(btnMove);
                    enable(btnRotate);
                    disable(btnAttribute);
                    setFocus(FOCUS.DECO);
                }

                if (focusData != null && focus == null) {
                    setFocus(FOCUS.DECO);
                }

                decoTab.setVisibility(VISIBLE);

            }
        }
        // This also runs when the focused object is unchanged or widgetData is null, so repeated
        // calls refresh whichever panel is open.
        if (currentPanel != null) {
            currentPanel.reset();
        }
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // A single dispatcher serves all five buttons; each button's tag holds the FOCUS value it
        // stands for.
        final ClickDispatcher cb = new ClickDispatcher(this, 3);

        btnDeco = findViewById(R.id.btnDeco);
        btnDeco.setTag(FOCUS.DECO);
        btnDeco.setOnClickListener(cb);

        btnSize = findViewById(R.id.btnSize);
        btnSize.setTag(FOCUS.SIZE);
        btnSize.setOnClickListener(cb);

        btnMove = findViewById(R.id.btnMove);
        btnMove.setTag(FOCUS.MOVE);
        btnMove.setOnClickListener(cb);

        btnRotate = findViewById(R.id.btnRotate);
        btnRotate.setTag(FOCUS.ROTATE);
        btnRotate.setOnClickListener(cb);

        btnAttribute = findViewById(R.id.btnAttribute);
        btnAttribute.setTag(FOCUS.ATTRIBUTE);
        btnAttribute.setOnClickListener(cb);

        selectObjectView = findViewById(R.id.selectObjectView);
        decoTab = findViewById(R.id.decoTab);
        sizePanel = (FocusableWidgetView) findViewById(R.id.editDetailSize);
        movePanel = (FocusableWidgetView) findViewById(R.id.editDetailMove);
        rotatePanel = (FocusableWidgetView) findViewById(R.id.editDetailRotate);
        attributePanel = (FocusableWidgetView) findViewById(R.id.editDetailAttribute);
        decoPanel = (FocusableWidgetView) findViewById(R.id.editDetailDeco);

        // Every panel starts hidden; none is shown until setFocus picks one.
        sizePanel.setVisibility(GONE);
        movePanel.setVisibility(GONE);
        rotatePanel.setVisibility(GONE);
        attributePanel.setVisibility(GONE);
        decoPanel.setVisibility(GONE);


    }
}
