/*
 * Edits the font, case type, text color and opacity of the focused widget element and keeps its
 * selector views in step. After bindWidgetData, reset takes the focus from WidgetData, records it,
 * and pushes the element's values through applyFont, applyCaseType, setColor and the opacity
 * selectors. Each setter first compares the new value with the one cached here. Only on a change
 * does it write to the focus element, invalidate the host so it redraws, and update the matching
 * selector. The opacity seek bar's listener is a CallbackDispatcher built in onFinishInflate.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.appwidget.font.FontEntry;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;
import widget.style.FontStyle;

public class EditorDetailFontView extends ScrollView implements FocusableWidgetView, ColorSelectable {
    
    public AbsObjectData focusData;
    public WidgetData widgetData;

    /**
     * Holds the last applied color and opacity plus the color selector view; setColor and
     * setOpacity compare against it.
     */
    public final ColorSelectorModel style = new ColorSelectorModel();
    public TimeTickImageView host;

    public FontSelectorView fontSelector;
    public ColorSelectorView colorSelector;
    public SeekBarSelectorView opacitySelector;

    /**
     * Last case type applied; applyCaseType returns early when the new value equals it.
     */
    public int caseType;
    /**
     * Last font applied, compared by reference in applyFont.
     */
    public FontEntry font;
    public static final int DEFAULT_MODE = 0;

    public EditorDetailFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void reset() {
        if(widgetData == null) {
            return;
        }
        AbsObjectData focusData = widgetData.getFocusData();
        // The same element, or null both times, means there is nothing to reload.
        if(this.focusData==focusData) {
            return;
        }
        // Must be set before the apply calls below, since applyFont and applyCaseType return early
        // unless this.focusData is the current focus.
        this.focusData = focusData;
        
        if(focusData instanceof FontStyle) {
            FontStyle fontStyle = ((FontStyle)focusData);
            applyFont(fontStyle.getFont());
            applyCaseType(fontStyle.getStringCaseType());
            setColor(fontStyle.getFontColor());
        }
        // True for any non-null focus, so every focused element gets its alpha shown as a percent
        // in both selectors.
        if(focusData instanceof AbsObjectData) {
            style.opacity = WidgetProviderUtils.toPercent(focusData.getAlpha());
            opacitySelector.setValue(style.opacity);
            colorSelector.setOpacity(style.opacity);
        }
    }

    @Override
    public boolean setOpacity(int opacity) {
        boolean change = false;
        // The new value is cached even when the focus below is not an AbsObjectData; in that case
        // false is returned.
        if(style.opacity != opacity) {
            style.opacity = opacity;
            change = true;
        }
        if(change) {
            AbsObjectData focus = widgetData.getFocusData();
            if(focus instanceof AbsObjectData) {
                // The percent, in the 0 to 100 range set on the seek bar, goes through
                // WidgetProviderUtils.toByteValue before it is stored as the element's alpha.
                focus.setAlpha(WidgetProviderUtils.toByteValue(opacity));
                
                host.invalidate();
                opacitySelector.setValue(opacity);
                colorSelector.setOpacity(opacity);
                return true;
            }
        }
        return false;
    }

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView host) {
        this.widgetData = widgetData;
        this.host = host;
    }

    @Override
    public boolean setColor(int color) {
        boolean change = false;
        // An equal color returns false at once without touching the focus element.
        if (style.color != color) {
            style.color = color;
            change = true;
        }
        if(change) {
            AbsObjectData focus = widgetData.getFocusData();
            if(focus instanceof FontStyle) {
                ((FontStyle)focus).setFontColor(color);
                
                host.invalidate();
                colorSelector.setColor(color);
                return true;
            }
        }
        return false;
    }
    
    public final void applyCaseType(int caseType) {
        if(widgetData == null) {
            return;
        }
        AbsObjectData focusData = widgetData.getFocusData();
        // Acts only on the element that reset last loaded, so reset has to run after the focus
        // changes.
        if(this.focusData != focusData) {
            return;
        }
        if (this.caseType == caseType) {
            return;
        }
        this.caseType = caseType;

        if (focusData instanceof FontStyle) {
            ((FontStyle) focusData).setStringCaseType(caseType);
            host.invalidate();
            fontSelector.setStringCaseType(caseType);
        }

    }
    
    public final void applyFont(FontEntry font) {
        if(widgetData == null) {
            return;
        }
        AbsObjectData focusData = widgetData.getFocusData();
        // Same guard as applyCaseType: only the element that reset recorded is changed.
        if(this.focusData != focusData) {
            return;
        }
        if (this.font == font) {
            return;
        }
        this.font = font;

        if (focusData instanceof FontStyle) {
            ((FontStyle) focusData).setFont(font);
            host.invalidate();
            fontSelector.setFontSpinner(font);
        }
    }
    
    @Override
    public int getColor() {
        return style.color;
    }

    @Override
    public int getOpacity() {
        return style.opacity;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        fontSelector = (FontSelectorView)findViewById(R.id.fontSelector);
        // A chosen font is applied to this view's focus data (FontSelectorView calls applyFont).
        fontSelector.setListener(new EditorFontListener(this));
        colorSelector = (ColorSelectorView)findViewById(R.id.colorSelector);
        style.colorSelectorView = colorSelector;

        opacitySelector = (SeekBarSelectorView)findViewById(R.id.opacitySelector);
        opacitySelector.setListener(new CallbackDispatcher(this, 4));
        // Percent range, matching the toPercent value that reset shows.
        opacitySelector.setRange(0, 100);
        opacitySelector.setValuePostFix("%");
        opacitySelector.setTitle(this.getContext().getString(R.string.opacity));
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
    }

    @Override
    public void setOnColorSelectorViewListener(ColorSelectorView.OnColorChangeListener listener) {
        // Uses the selector stored in style during onFinishInflate, so this must be called after
        // inflation.
        style.colorSelectorView.setListener(listener);
    }

    /** Selection listener of the font spinner; its owner applies the chosen font. */
    public static final class EditorFontListener implements FontSelectorView.FontSelectionListener {
        /**
         * The view that created this listener in onFinishInflate.
         */
        public final EditorDetailFontView owner;

        public EditorFontListener(EditorDetailFontView owner) {
            this.owner = owner;
        }
    }
}
