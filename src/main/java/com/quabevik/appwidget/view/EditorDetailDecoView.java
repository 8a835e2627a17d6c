/*
 * Hosts the decoration sub-panels of the widget editor along with a tab bar over them.
 * onFinishInflate attaches each panel, hidden, to its DECO_TYPE entry. When reset sees a new focus
 * object, it picks the entries that fit the object's types, binds each chosen panel to the widget
 * model and canvas, and lists their labels in the tab bar. setFocus, reached from reset or from a
 * tab click, hides the old panel, shows the new one and calls reset again, which then only
 * refreshes the shown panel. Panels live on the enum constants, so attach and detach hand them
 * back and forth through detachedPanels.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.AnalogClockData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.BatteryBarData;
import com.quabevik.appwidget.object.BatteryCircleData;
import com.quabevik.appwidget.object.CircularArcClockData;
import com.quabevik.appwidget.object.ImageData;
import com.quabevik.appwidget.object.TextData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

import widget.style.FillStyle;
import widget.style.FontStyle;
import widget.style.HeaderFooterText;
import widget.style.OutlineStyle;
import widget.style.ShadowStyle;

public class EditorDetailDecoView extends RelativeLayout implements FocusableWidgetView {
    /**
     * One entry per decoration tab; textResId is the tab's label.
     */
    public enum DECO_TYPE {
        STYLE(R.string.deco_style),
        COLOR(R.string.deco_color),
        OUTLINE(R.string.deco_outline),
        SHADOW(R.string.deco_shadow),
        FONT(R.string.deco_font),
        ANALOG_CLOCK_HOUR(R.string.deco_hour_hand),
        ANALOG_CLOCK_MINUTE(R.string.deco_minute_hand),
        ANALOG_CLOCK_INDEX(R.string.deco_index),
        ANALOG_CLOCK_BEZEL(R.string.deco_bezel),
        ARC_CLOCK_BEZEL(R.string.deco_arc_bezel),
        ARC_CLOCK_HOUR(R.string.deco_arc_hour),
        ARC_CLOCK_MINUTE(R.string.deco_arc_minute),
        BATTERY_BAR_BG(R.string.deco_batterybar_bg),
        BATTERY_BAR_GAUGE(R.string.deco_batterybar_gauge),
        BATTERY_ARC_BG(R.string.deco_batteryarc_bg),
        BATTERY_ARC_GAUGE(R.string.deco_batteryarc_gauge),
        EDIT(R.string.edit),
        EDIT_HEADER(R.string.header),
        EDIT_FOOTER(R.string.footer),
        ;

        public final int textResId;

        /**
         * Enum constants are single objects, so this field is shared by every
         * EditorDetailDecoView. It is set by onFinishInflate and restored by onAttachedToWindow.
         */
        public FocusableWidgetView view;

        private DECO_TYPE(int textResId) {
            this.textResId = textResId;
        }

        private String getText(Context context) {
            return context.getString(textResId);
        }

    }

    public SubTabView decoTab;
    /**
     * Labels of the tabs now shown, in the same order as decoTypes.
     */
    public String[] tabNames = new String[] {};
    /**
     * Tab whose panel is visible, or null before the first focus.
     */
    public DECO_TYPE currentType;
    /**
     * Types chosen for the current focus. Only the first tabNames.length slots are filled; the
     * rest stay null.
     */
    public DECO_TYPE[] decoTypes;
    public WidgetData widgetData;
    public TimeTickImageView widgetCanvas;
    public AbsObjectData focusData;
    /**
     * Panels taken out of the enum while this view is detached, indexed by ordinal.
     */
    private final FocusableWidgetView[] detachedPanels = new FocusableWidgetView[DECO_TYPE.values().length];

    public EditorDetailDecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tab positions match decoTypes indices, because tabNames was built from decoTypes in the same
     * order.
     */
    public static void onTabClicked(EditorDetailDecoView view, SubTabBar tabBar, int position) {
        view.setFocus(view.decoTypes[position]);
    }

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView widgetCanvas) {
        this.widgetData = widgetData;
        this.widgetCanvas = widgetCanvas;
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
        // nothing to do
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // init deco tab
        decoTab = findViewById(R.id.decoTab);
        decoTab.setOnTabClickListener(new CallbackDispatcher(this, 3));

        // Every panel starts hidden, and setFocus shows one at a time.
        DECO_TYPE.STYLE.view = findViewById(R.id.decoStyle);
        DECO_TYPE.STYLE.view.setVisibility(GONE);
        DECO_TYPE.COLOR.view = findViewById(R.id.decoColor);
        DECO_TYPE.COLOR.view.setVisibility(GONE);
        DECO_TYPE.OUTLINE.view = findViewById(R.id.decoOutline);
        DECO_TYPE.OUTLINE.view.setVisibility(GONE);
        DECO_TYPE.FONT.view = findViewById(R.id.decoFont);
        DECO_TYPE.FONT.view.setVisibility(GONE);
        DECO_TYPE.SHADOW.view = findViewById(R.id.decoShadow);
        DECO_TYPE.SHADOW.view.setVisibility(GONE);
        DECO_TYPE.ANALOG_CLOCK_HOUR.view = findViewById(R.id.decoHourHand);
        DECO_TYPE.ANALOG_CLOCK_HOUR.view.setVisibility(GONE);
        DECO_TYPE.ANALOG_CLOCK_MINUTE.view = findViewById(R.id.decoMinuteHand);
        DECO_TYPE.ANALOG_CLOCK_MINUTE.view.setVisibility(GONE);
        DECO_TYPE.ANALOG_CLOCK_INDEX.view = findViewById(R.id.decoIndex);
        DECO_TYPE.ANALOG_CLOCK_INDEX.view.setVisibility(GONE);
        DECO_TYPE.ANALOG_CLOCK_BEZEL.view = findViewById(R.id.decoBezel);
        DECO_TYPE.ANALOG_CLOCK_BEZEL.view.setVisibility(GONE);
        DECO_TYPE.ARC_CLOCK_BEZEL.view = findViewById(R.id.decoArcBezel);
        DECO_TYPE.ARC_CLOCK_BEZEL.view.setVisibility(GONE);
        DECO_TYPE.ARC_CLOCK_HOUR.view = findViewById(R.id.decoArcHour);
        DECO_TYPE.ARC_CLOCK_HOUR.view.setVisibility(GONE);
        DECO_TYPE.ARC_CLOCK_MINUTE.view = findViewById(R.id.decoArcMinute);
        DECO_TYPE.ARC_CLOCK_MINUTE.view.setVisibility(GONE);
        DECO_TYPE.BATTERY_BAR_BG.view = findViewById(R.id.decoBatteryBarBg);
        DECO_TYPE.BATTERY_BAR_BG.view.setVisibility(GONE);
        DECO_TYPE.BATTERY_BAR_GAUGE.view = findViewById(R.id.decoBatteryBarGauge);
        DECO_TYPE.BATTERY_BAR_GAUGE.view.setVisibility(GONE);
        DECO_TYPE.BATTERY_ARC_BG.view = findViewById(R.id.decoBatteryArcBg);
        DECO_TYPE.BATTERY_ARC_BG.view.setVisibility(GONE);
        DECO_TYPE.BATTERY_ARC_GAUGE.view = findViewById(R.id.decoBatteryArcGauge);
        DECO_TYPE.BATTERY_ARC_GAUGE.view.setVisibility(GONE);
        DECO_TYPE.EDIT.view = findViewById(R.id.decoEdit);
        DECO_TYPE.EDIT.view.setVisibility(GONE);
        DECO_TYPE.EDIT_HEADER.view = findViewById(R.id.decoEditHeader);
        DECO_TYPE.EDIT_HEADER.view.setVisibility(GONE);
        DECO_TYPE.EDIT_FOOTER.view = findViewById(R.id.decoEditFooter);
        DECO_TYPE.EDIT_FOOTER.view.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts back each panel saved by onDetachedFromWindow and clears its slot.
        for (DECO_TYPE type : DECO_TYPE.values()) {
            if (detachedPanels[type.ordinal()] != null) {
                type.view = detachedPanels[type.ordinal()];
                detachedPanels[type.ordinal()] = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (DECO_TYPE type : DECO_TYPE.values()) {
            // Only panels found inside this layout under their own id are taken, so a panel
            // inflated by another instance stays in the enum. The cast requires each panel to be a
            // View.
            if (type.view != null && findViewById(((View) type.view).getId()) == type.view) {
                detachedPanels[type.ordinal()] = type.view;
                type.view = null;
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void reset() {
        if (widgetData == null) return;

        AbsObjectData focusData = widgetData.getFocusData();
        // With the same focus the tab set stays as it is and only the visible panel reloads its
        // values; this is also the branch taken when setFocus calls reset.
        if (this.focusData == focusData) {
            if (currentType != null) {
                currentType.view.reset();
            }
            return;
        }
        this.focusData = focusData;

        // Entries are appended in a fixed order, so tab order follows these checks. For example, a
        // FillStyle that is also a FontStyle and ShadowStyle, but neither ImageData nor
        // OutlineStyle, gets COLOR, STYLE, FONT, SHADOW.
        decoTypes = new DECO_TYPE[8];
        int size = 0;

        // Uses an exact class match, so subclasses of TextData do not get the EDIT tab.
        if (focusData != null && focusData.getClass().equals(TextData.class)) {
            DECO_TYPE.EDIT.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.EDIT;
        }

        if (focusData instanceof FillStyle) {
            DECO_TYPE.COLOR.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.COLOR;
            DECO_TYPE.STYLE.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.STYLE;
        }

        if (focusData instanceof FontStyle) {
            DECO_TYPE.FONT.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.FONT;
        }

        // Clock images are excluded here because they get their own hand and bezel tabs below.
        if (focusData instanceof ImageData
                && !(focusData instanceof AnalogClockData)
                && !(focusData instanceof CircularArcClockData)) {
            DECO_TYPE.COLOR.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.COLOR;
        }

        if (focusData instanceof OutlineStyle
                && !(focusData instanceof AnalogClockData)
                && !(focusData instanceof CircularArcClockData)) {
            DECO_TYPE.OUTLINE.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.OUTLINE;
        }

        // Image objects never get a shadow tab.
        if ((focusData instanceof ShadowStyle) && !(focusData instanceof ImageData)) {
            DECO_TYPE.SHADOW.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.SHADOW;
        }

        if (focusData instanceof HeaderFooterText) {
            DECO_TYPE.EDIT_HEADER.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.EDIT_HEADER;
            DECO_TYPE.EDIT_FOOTER.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.EDIT_FOOTER;
        }

        if (focusData instanceof AnalogClockData) {
            DECO_TYPE.ANALOG_CLOCK_HOUR.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.ANALOG_CLOCK_HOUR;
            DECO_TYPE.ANALOG_CLOCK_MINUTE.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.ANALOG_CLOCK_MINUTE;
            DECO_TYPE.ANALOG_CLOCK_INDEX.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.ANALOG_CLOCK_INDEX;
            DECO_TYPE.ANALOG_CLOCK_BEZEL.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.ANALOG_CLOCK_BEZEL;
        } else if (focusData instanceof CircularArcClockData) {
            DECO_TYPE.ARC_CLOCK_HOUR.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.ARC_CLOCK_HOUR;
            DECO_TYPE.ARC_CLOCK_MINUTE.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.ARC_CLOCK_MINUTE;
            DECO_TYPE.ARC_CLOCK_BEZEL.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.ARC_CLOCK_BEZEL;
        }

        // Battery objects drop every tab collected above and show only their background and gauge
        // panels.
        if (focusData instanceof BatteryBarData) {
            decoTypes = new DECO_TYPE[7];
            size = 0;

            DECO_TYPE.BATTERY_BAR_BG.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.BATTERY_BAR_BG;
            DECO_TYPE.BATTERY_BAR_GAUGE.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.BATTERY_BAR_GAUGE;
        } else if (focusData instanceof BatteryCircleData) {
            decoTypes = new DECO_TYPE[7];
            size = 0;

            DECO_TYPE.BATTERY_ARC_BG.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.BATTERY_ARC_BG;
            DECO_TYPE.BATTERY_ARC_GAUGE.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.BATTERY_ARC_GAUGE;
        }

        // A BackgroundData likewise ends up with the single COLOR tab, replacing any earlier
        // entries.
        if (focusData instanceof BackgroundData) {
            decoTypes = new DECO_TYPE[7];
            size = 0;

            DECO_TYPE.COLOR.view.bindWidgetData(widgetData, widgetCanvas);
            decoTypes[size++] = DECO_TYPE.COLOR;
        }

        tabNames = new String[size];
        for (int i=0 ; i<size ; i++) {
            tabNames[i] = decoTypes[i].getText(getContext());
        }
        // A new adapter is built on each focus change because the tab count and labels vary.
        decoTab.setAdapter(new SubTabBar.TabAdapter(getContext(), tabNames));

        // The previous tab stays selected if the new focus offers it; for example, if COLOR was
        // shown and the new object also has COLOR, that tab keeps focus at its new index.
        // Otherwise the first tab is chosen.
        if (currentType != null) {
            boolean fail = true;
            for (int i=0 ; i<size ; i++) {
                if (this.currentType.equals(decoTypes[i])) {
                    decoTab.setFocus(i);
                    fail = false;
                    break;
                }
            }

            // select first
            if (fail) {
                // setFocus shows the panel and re-enters reset, which now takes the same-focus
                // branch.
                setFocus(decoTypes[0]);
                decoTab.setFocus(0);
            }
        } else {
            // select first
            setFocus(decoTypes[0]);
            decoTab.setFocus(0);
        }

        // Reloads the visible panel; on the paths through setFocus, it has already been reset once
        // by the nested call.
        if (currentType != null) {
            currentType.view.reset();
        }
    }

    private void setFocus(DECO_TYPE deco_Type) {
        // Choosing the tab that is already shown does nothing, not even a reset.
        if (currentType == deco_Type) return;

        if (currentType != null) {
            currentType.view.setVisibility(GONE);
        }
        currentType = deco_Type;
        if (currentType != null) {
            currentType.view.setVisibility(VISIBLE);
        }
        // If the focus object is unchanged this only refreshes the new panel; if the model's focus
        // has moved, the tabs are rebuilt.
        reset();
    }
}
