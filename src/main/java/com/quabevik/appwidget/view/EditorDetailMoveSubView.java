/*
 * Editor panel that shows the focused object's position and offers layering and step-move buttons.
 * onFinishInflate looks up its child views and attaches listeners. The arrow buttons go through a
 * repeat-on-hold touch listener and, like the info text, use a ViewClickDispatcher built with the
 * same arguments, while the four layering buttons share one ClickDispatcher. reset refreshes the
 * coordinate text and switches between the depth controls and the background message as the focus
 * changes. It needs onFinishInflate to have run, since it uses the looked-up views.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevik.appwidget.RepeatTouchListener;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.BackgroundData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.buzzhome.R;
import app.clicks.ClickDispatcher;
import app.text.TextBuilders;

public class EditorDetailMoveSubView extends RelativeLayout implements FocusableWidgetView {
    public static final int DEFAULT_VALUE = 0;

    public final Context context;
    public WidgetData widgetData;
    public TextView infoText;
    public TimeTickImageView widgetView;

    public View aboveObjectButton;
    public View underObjectButton;
    public View frontButton;
    public View backButton;
    public View downButton;
    public CheckBox fastStepCheckBox;
    public boolean fastStepEnabled;
    /**
     * This holds the identity of the focus last seen by reset; the panel visibility is switched
     * only when it changes.
     */
    public AbsObjectData lastFocusData;
    public View depthButton;
    public View backgroundMessage;
    public final Handler handler = new Handler();
    public View leftButton;
    public View rightButton;
    public View upButton;
    /**
     * The sentinel -10000 means no coordinates are on screen and makes the next real position
     * differ, so its text is always written.
     */
    public int lastX = -10000;
    public int lastY = -10000;

    public EditorDetailMoveSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void reset() {
        // This runs before the null check, so the label is restored even when no widget data is
        // bound.
        fastStepCheckBox.setText(R.string.fast_step);
        if (widgetData == null)
            return;

        AbsObjectData focusData = widgetData.getFocusData();
        // The background has no movable position, so the text falls back to X:? and Y:?.
        if (focusData == null || focusData instanceof BackgroundData) {
            lastX = -10000;
            lastY = -10000;
            infoText.setText("X:?\nY:?");
        } else {
            // Coordinates are truncated toward zero: a focus at left 12.7, top 30.2 prints X:12
            // and Y:30, and a later reset at left 12.2 leaves the text untouched since the ints
            // match.
            int x = (int) focusData.getLeft();
            int y = (int) focusData.getTop();
            if (lastX != x || lastY != y) {
                lastX = x;
                lastY = y;
                infoText.setText(TextBuilders.startBuilder("X:").append(lastX).append(" \nY:").append(lastY).append(" ").toString());
            }
        }

        // A null focus also lands in the else branch, so the depth controls show and the message
        // hides.
        if (this.lastFocusData != focusData) {
            this.lastFocusData = focusData;
            if (lastFocusData instanceof BackgroundData) {
                depthButton.setVisibility(GONE);
                backgroundMessage.setVisibility(VISIBLE);
            } else {
                depthButton.setVisibility(VISIBLE);
                backgroundMessage.setVisibility(GONE);
            }
        }
    }

    @Override
    public void bindWidgetData(WidgetData widgetData, TimeTickImageView widget) {
        this.widgetData = widgetData;
        this.widgetView = widget;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        this.infoText = (TextView) this.findViewById(R.id.textInfo);
        OnClickListener clickListener = new ViewClickDispatcher(this, 4);
        infoText.setOnClickListener(clickListener);

        this.fastStepCheckBox = (CheckBox) this.findViewById(R.id.checkBoxFastStep);
        fastStepCheckBox.setText(context.getString(R.string.fast_step));
        fastStepCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));

        ClickDispatcher clickDispatcher = new ClickDispatcher(this, 2);
        aboveObjectButton = this.findViewById(R.id.btnAboveObject);
        aboveObjectButton.setOnClickListener(clickDispatcher);

        underObjectButton = this.findViewById(R.id.btnUnderObject);
        underObjectButton.setOnClickListener(clickDispatcher);

        frontButton = this.findViewById(R.id.btnFront);
        frontButton.setOnClickListener(clickDispatcher);

        backButton = this.findViewById(R.id.btnBack);
        backButton.setOnClickListener(clickDispatcher);

        // Repeats the move while a direction button is held down
        RepeatTouchListener repeatListener = new RepeatTouchListener(400, 50, new ViewClickDispatcher(this, 4));
        this.leftButton = this.findViewById(R.id.btnLeft);
        leftButton.setOnTouchListener(repeatListener);
        // These buttons get a touch listener but no click listener, so they are marked clickable
        // here explicitly.
        leftButton.setClickable(true);

        this.rightButton = this.findViewById(R.id.btnRight);
        rightButton.setOnTouchListener(repeatListener);
        rightButton.setClickable(true);

        this.downButton = this.findViewById(R.id.btnDown);
        downButton.setOnTouchListener(repeatListener);
        downButton.setClickable(true);

        this.upButton = this.findViewById(R.id.btnUp);
        upButton.setOnTouchListener(repeatListener);
        upButton.setClickable(true);

        this.depthButton = this.findViewById(R.id.depthBtn);
        // Both views are only toggled by reset, never hidden or shown here.
        this.backgroundMessage = this.findViewById(R.id.backGroundMessage);
    }

    @Override
    public void setOnChangeFocusWidgetDataListener(FocusChangeListener listener) {
    }
}
