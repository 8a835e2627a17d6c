/*
 * A 3×3 grid of toggle buttons for choosing which point of the focused widget object acts as its
 * anchor, plus a label showing that object's position. Each button is tagged with its grid index,
 * from 0 at top-left to 8 at bottom-right in row order, matching the anchor type numbers that
 * applyAnchorType switches on. Clicks go to a ViewClickDispatcher. bindWidgetData must come before
 * reset or applyAnchorType, because both read the focused object from the bound WidgetData, and
 * applyAnchorType also writes to that object and redraws the bound editor view.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.text.TextBuilders;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;

public class EditorDetailAnchorSubView extends LinearLayout implements FocusableWidgetView {

    public WidgetData widgetData;
    public TimeTickImageView editorView;

    public ToggleButton btnLeftTop;
    public ToggleButton btnTop;
    public ToggleButton btnRightTop;
    public ToggleButton btnLeft;
    public ToggleButton btnCenter;
    public ToggleButton btnRight;
    public ToggleButton btnLeftBottom;
    public ToggleButton btnBottom;
    public ToggleButton btnRightBottom;
    public TextView infoText;

    /**
     * Placeholder shown when there is no focused object or when the focus is a background.
     */
    public String defaultInfoText;

    /**
     * Last position written to the label. The value -10000 marks that nothing real is shown, so
     * the next real position is written unless it is itself at -10000, -10000.
     */
    public int lastX = -10000;
    public int lastY = -10000;

    public static final int DEFAULT_VALUE = 0;


    public EditorDetailAnchorSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        defaultInfoText = " X : ?  Y : ? ";
        // All nine buttons share this dispatcher instance; each button also carries its grid index
        // as a tag.
        final ViewClickDispatcher eventSender = new ViewClickDispatcher(EditorDetailAnchorSubView.this, 1);

        btnLeftTop = (ToggleButton) findViewById(R.id.btnLT);
        // Tags follow row order: top row 0 to 2, middle row 3 to 5, bottom row 6 to 8. Every
        // button starts unchecked until reset or applyAnchorType selects one.
        btnLeftTop.setTag(0);
        btnLeftTop.setOnClickListener(eventSender);
        btnLeftTop.setChecked(false);

        btnTop = (ToggleButton) findViewById(R.id.btnT);
        btnTop.setTag(1);
        btnTop.setOnClickListener(eventSender);
        btnTop.setChecked(false);

        btnRightTop = (ToggleButton) findViewById(R.id.btnRT);
        btnRightTop.setTag(2);
        btnRightTop.setOnClickListener(eventSender);
        btnRightTop.setChecked(false);

        btnLeft = (ToggleButton) findViewById(R.id.btnL);
        btnLeft.setTag(3);
        btnLeft.setOnClickListener(eventSender);
        btnLeft.setChecked(false);

        btnCenter = (ToggleButton) findViewById(R.id.btnC);
        btnCenter.setTag(4);
        btnCenter.setOnClickListener(eventSender);
        btnCenter.setChecked(false);

        btnRight = (ToggleButton) findViewById(R.id.btnR);
        btnRight.setTag(5);
        btnRight.setOnClickListener(eventSender);
        btnRight.setChecked(false);

        btnLeftBottom = (ToggleButton) findViewById(R.id.btnLB);
        btnLeftBottom.setTag(6);
        btnLeftBottom.setOnClickListener(eventSender);
        btnLeftBottom.setChecked(false);

        btnBottom = (ToggleButton) findViewById(R.id.btnB);
        btnBottom.setTag(7);
        btnBottom.setOnClickListener(eventSender);
        btnBottom.setChecked(false);

        btnRightBottom = (ToggleButton) findViewById(R.id.btnRB);
        btnRightBottom.setTag(8);
        btnRightBottom.setOnClickListener(eventSender);
        btnRightBottom.setChecked(false);

        infoText = (TextView) findViewById(R.id.textInfo);
    }

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView editorView) {
        this.widgetData = widgetData;
        this.editorView = editorView;
    }

    @Override
    public void reset() {
        if (widgetData == null) {
            return;
        }

        AbsObjectData absObjectData = widgetData.getFocusData();
        updateInfoText(absObjectData);

        if (absObjectData != null) {
            applyAnchorType(absObjectData.getAnchorType());
        }
    }

    /**
     * Writes the anchor type to the focused object, refreshes the label and asks the editor to
     * redraw. It then unchecks all nine buttons and checks the one for the type, e.g. 5 checks the
     * right-middle button. A type outside 0 to 8 is still stored but leaves every button
     * unchecked; with no focused object nothing changes.
     */
    public void applyAnchorType(int type) {
        if (widgetData == null) {
            return;
        }

        final AbsObjectData absObjectData = widgetData.getFocusData();
        if (absObjectData != null) {
            absObjectData.setAnchorType(type);
            updateInfoText(absObjectData);
            editorView.invalidate();

            // Clearing every button first leaves exactly one checked, since a toggle tapped
            // earlier may still be on.
            btnLeftTop.setChecked(false);
            btnTop.setChecked(false);
            btnRightTop.setChecked(false);
            btnLeft.setChecked(false);
            btnCenter.setChecked(false);
            btnRight.setChecked(false);
            btnLeftBottom.setChecked(false);
            btnBottom.setChecked(false);
            btnRightBottom.setChecked(false);
            switch (type) {
                case 0:
                    btnLeftTop.setChecked(true);
                    break;
                case 1:
                    btnTop.setChecked(true);
                    break;
                case 2:
                    btnRightTop.setChecked(true);
                    break;
                case 3:
                    btnLeft.setChecked(true);
                    break;
                case 4:
                    btnCenter.setChecked(true);
                    break;
                case 5:
                    btnRight.setChecked(true);
                    break;
                case 6:
                    btnLeftBottom.setChecked(true);
                    break;
                case 7:
                    btnBottom.setChecked(true);
                    break;
                case 8:
                    btnRightBottom.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Background objects and null get the placeholder and reset the cache. Otherwise the position
     * is cast to int and compared with the cache, so the label is rewritten only when the shown X
     * or Y changes. A second call at the same position, such as 12 and 30, leaves the text
     * untouched.
     */
    public void updateInfoText(AbsObjectData absObjectData) {
        // update text position info
        if (absObjectData == null || (absObjectData instanceof BackgroundData)) {
            lastX = -10000;
            lastY = -10000;
            infoText.setText(defaultInfoText);
        } else {
            final int tempX = (int) absObjectData.getLeft();
            final int tempY = (int) absObjectData.getTop();
            if (lastX != tempX || lastY != tempY) {
                lastX = tempX;
                lastY = tempY;
                infoText.setText(TextBuilders.startBuilder(" X : ").append(lastX).append("  Y : ").append(lastY).append("   ").toString());
            }
        }
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
    }
}
