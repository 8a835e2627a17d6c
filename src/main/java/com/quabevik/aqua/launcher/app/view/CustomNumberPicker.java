package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.clicks.ClickDispatcher;
import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * A number picker of a "-" button, an editable number and a "+" button (id np_increment), kept
 * inside minValue..maxValue. A click steps by one; holding a button keeps stepping until it is
 * released; a typed number is committed when the text field loses focus.
 */
public class CustomNumberPicker extends LinearLayout {
    private static final long LONG_PRESS_STEP_MS = 200L;

    public final CustomEditText inputText;
    public LongPressUpdater longPressUpdater;
    public int currentValue;
    public int minValue;
    public int maxValue = Integer.MAX_VALUE;
    private final Button decrementButton;
    private final Button incrementButton;

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        decrementButton = new Button(context);
        decrementButton.setText("-");
        inputText = new CustomEditText(context);
        inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputText.setGravity(Gravity.CENTER);
        incrementButton = new Button(context);
        incrementButton.setId(R.id.np_increment);
        incrementButton.setText("+");

        for (Button button : new Button[]{decrementButton, incrementButton}) {
            button.setOnClickListener(new ClickDispatcher(this, 12));
            button.setOnLongClickListener(new NumberPickerLongClickListener(this));
        }
        inputText.setOnFocusChangeListener(new NumberEditFocusListener(inputText, this));

        addView(decrementButton);
        addView(inputText);
        addView(incrementButton);
        resetInputText();
    }

    public CustomEditText getEditText() {
        return inputText;
    }

    public int getValue() {
        return currentValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        changeValue(currentValue);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        changeValue(currentValue);
    }

    public void setCurrentValue(int value) {
        changeValue(value);
    }

    /** Sets the value clamped to minValue..maxValue and shows it. */
    public void changeValue(int value) {
        currentValue = Math.max(minValue, Math.min(maxValue, value));
        resetInputText();
    }

    public void changeValueBy(int delta) {
        changeValue(currentValue + delta);
    }

    public void stepValue(boolean increment) {
        changeValueBy(increment ? 1 : -1);
    }

    /** Shows the current value again, dropping whatever was typed. */
    public void resetInputText() {
        inputText.setText(String.valueOf(currentValue));
    }

    public void removeAllCallbacks() {
        if (longPressUpdater != null) {
            removeCallbacks(longPressUpdater);
        }
    }

    /** Steps once per period while the button that started it is held. */
    public class LongPressUpdater implements Runnable {
        public boolean increment;

        @Override
        public void run() {
            Button held = increment ? incrementButton : decrementButton;
            if (!held.isPressed()) {
                return;
            }
            stepValue(increment);
            postDelayed(this, LONG_PRESS_STEP_MS);
        }
    }

    /** The picker's number field. */
    public static class CustomEditText extends EditText {
        public CustomEditText(Context context) {
            super(context);
        }
    }
}
