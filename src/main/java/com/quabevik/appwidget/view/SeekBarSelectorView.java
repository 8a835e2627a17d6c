/*
 * Provides an integer picker made of a title, a value label with an optional postfix, a seek bar,
 * and touch-driven plus and minus buttons. The seek bar works in offset units: its progress runs
 * from 0 to maxValue-minValue and is mapped to value by adding minValue. setRange and setValue
 * redraw without notifying the listener. Seek bar drags go through clampAndApply, which keeps
 * value within range and notifies the listener. updatingSeekBar stops the seek bar's own change
 * callback from feeding the progress set by updateViews back into clampAndApply.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.clicks.ClickDispatcher;
import com.quabevik.appwidget.RepeatTouchListener;
import com.quabevik.aqua.launcher.buzzhome.R;

public class SeekBarSelectorView extends LinearLayout {
    public TextView titleText;
    public TextView valueText;
    public View btnPlus;
    public View btnMinus;
    public SeekBar seekBar;
    public final SeekBarSelectorView self = this;
    public final Handler handler = new Handler();
    public final Context context;

    public interface ValueChangeListener {
        public void onValueChanged(SeekBarSelectorView view, int value, int min, int max);
    }

    public SeekBarSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public int maxValue, value, minValue;
    public String valuePostFix = "";
    /**
     * Set only for the duration of updateViews in setRange and setValue, so changes made from code
     * do not reach the listener.
     */
    public boolean suppressNotify = false;

    /**
     * @param minValue (inclusive)
     * @param maxValue (inclusive)
     */
    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // value itself is not clamped to the new range; only the seek bar and label are redrawn.
        suppressNotify = true;
        updateViews();
        suppressNotify = false;
    }

    public final void updateViews() {
        updatingSeekBar = true;
        seekBar.setMax(maxValue - minValue); // 주의 max는 maxValue-minValue임
        // With a range of 10..50 and a value of 25, the bar's max is 40 and its progress is 15.
        seekBar.setProgress(value - minValue);
        updatingSeekBar = false;
        valueText.setText(String.valueOf(value) + valuePostFix);
        if (suppressNotify == false && listener != null) {
            listener.onValueChanged(this, value, minValue, maxValue);
        }
    }

    /**
     * Limits newValue to the inclusive range before redrawing; with a range of 10..50, 60 becomes
     * 50 and 5 becomes 10.
     */
    public final void clampAndApply(int newValue) {
        if (newValue < minValue) {
            value = minValue;
        } else if (newValue > maxValue) {
            value = maxValue;
        } else {
            value = newValue;
        }
        updateViews();
    }

    public int getValue() {
        return value;
    }

    public static final int NONE = 0;
    public ValueChangeListener listener;
    /**
     * True while updateViews is setting the seek bar, so the change callback can tell those
     * updates apart from user drags.
     */
    public boolean updatingSeekBar = false;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        ClickDispatcher cb = new ClickDispatcher(this, 4);

        // Plus and minus share one touch listener, which forwards to a ViewClickDispatcher; the
        // value label uses a separate ClickDispatcher.
        RepeatTouchListener rcb = new RepeatTouchListener(400, 50,
                new ViewClickDispatcher(this, 6));

        titleText = findViewById(R.id.textTitle);
        valueText = findViewById(R.id.textValue);
        valueText.setOnClickListener(cb);

        btnPlus = findViewById(R.id.btnPlus);
        btnPlus.setOnTouchListener(rcb);

        btnMinus = findViewById(R.id.btnMinus);
        btnMinus.setOnTouchListener(rcb);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {

                // Without this guard, setValue and setRange would re-enter clampAndApply through
                // the callback and notify the listener despite suppressNotify.
                if (SeekBarSelectorView.this.updatingSeekBar) {
                    return;
                }

                int newValue = progress;
                newValue += minValue; //now |newvalue-maxValue|<=(maxValue-minValue)
                clampAndApply(newValue);
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        btnMinus.setEnabled(enabled);
        btnPlus.setEnabled(enabled);
        // valueText is not disabled here; it is only dimmed together with the rest of the view.
        setAlpha(enabled ? 1f : 0.5f);
    }

    public boolean fast = false;

    public void setFast(boolean fast) {
        this.fast = fast;
    }

    public void setListener(ValueChangeListener vcl) {
        listener = vcl;
    }

    public void setTitle(int idRes) {
        titleText.setText(idRes);
    }

    /**
     * Unlike clampAndApply, this stores the value unclamped and does not notify the listener.
     */
    public void setValue(int value) {
        this.value = value;
        suppressNotify = true;
        updateViews();
        suppressNotify = false;
    }

    public void setValuePostFix(String postFix) {
        this.valuePostFix =postFix;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
