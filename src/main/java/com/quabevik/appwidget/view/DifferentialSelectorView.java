/*
 * A pair of integer steppers for horizontal and vertical offsets, each held between 0 and a
 * configurable maximum. All four plus/minus buttons share one RepeatTouchListener, whose click
 * callback moves one value by one, clamps both through clampAndRefresh and then reports the result
 * to the registered listener. The value labels forward clicks to a ViewClickDispatcher. Both
 * maxima start at 0, so setMaxDx and setMaxDy should be called before values are set; otherwise
 * clamping pins each value to 0.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevik.appwidget.RepeatTouchListener;
import com.quabevik.aqua.launcher.buzzhome.R;

public class DifferentialSelectorView extends LinearLayout {

    public interface OnDifferentialChangeListener {
        void onDifferentialChanged(DifferentialSelectorView view, int dx, int dy);
    }

    public View btnDxMinus;
    public View btnDyMinus;
    public View btnDxPlus;
    public View btnDyPlus;
    public final Context context;
    public final Handler handler = new Handler();

    public TextView dxValueText;
    public TextView dyValueText;

    public DifferentialSelectorView self;

    public static final int DEFAULT_VALUE = 0;

    public int dx;
    public int dy;

    /**
     * Upper bounds, both 0 until set. Setting a maximum does not re-clamp the current value or
     * refresh the labels.
     */
    public int maxDx;
    public int maxDy;

    public OnDifferentialChangeListener listener;

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }

    public DifferentialSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.self = this;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        final ViewClickDispatcher eventSender = new ViewClickDispatcher(DifferentialSelectorView.this, 0);

        //-----------------------------------------------------
        // initialize dx
        //-----------------------------------------------------
        RepeatTouchListener touchListener = new RepeatTouchListener(400, 50, new View.OnClickListener() {
            // One handler serves all four buttons, which it tells apart by view id. Each press
            // moves exactly one value by exactly 1.
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnDxMinus:
                        dx--;
                        break;
                    case R.id.btnDxPlus:
                        dx++;
                        break;
                    case R.id.btnDyMinus:
                        dy--;
                        break;
                    case R.id.btnDyPlus:
                        dy++;
                        break;
                }
                // Clamping happens before the listener call, so the listener only sees bounded
                // values. With maxDx 5 and dx 5, a plus press makes dx 6, which is clamped back to
                // 5 and reported as 5.
                clampAndRefresh();
                if (listener != null) {
                    listener.onDifferentialChanged(DifferentialSelectorView.this, dx, dy);
                }
            }
        });
        btnDxMinus = findViewById(R.id.btnDxMinus);
        btnDxMinus.setOnTouchListener(touchListener);
        btnDxPlus = findViewById(R.id.btnDxPlus);
        btnDxPlus.setOnTouchListener(touchListener);

        //-----------------------------------------------------
        // initialize dy
        //-----------------------------------------------------
        btnDyMinus = findViewById(R.id.btnDyMinus);
        btnDyMinus.setOnTouchListener(touchListener);
        btnDyPlus = findViewById(R.id.btnDyPlus);
        btnDyPlus.setOnTouchListener(touchListener);

        //------------------------------------------------------------------------
        // initialize dx, dy text 
        //------------------------------------------------------------------------
        dxValueText = (TextView) findViewById(R.id.textDxValue);
        dxValueText.setOnClickListener(eventSender);
        
        dyValueText = (TextView) findViewById(R.id.textDyValue);
        dyValueText.setOnClickListener(eventSender);

    }

    /**
     * Forces dx into 0..maxDx and dy into 0..maxDy, then writes both labels. It reads the text
     * views, so onFinishInflate must have run. With maxDx 10, dx −3 becomes 0 and dx 14 becomes
     * 10.
     */
    public final void clampAndRefresh() {
        
        if (dx < 0) {
            dx = 0;
        } else if (dx > maxDx) {
            dx = maxDx;
        }
        if (dy < 0) {
            dy = 0;
        } else if (dy > maxDy) {
            dy = maxDy;
        }
        dxValueText.setText(String.valueOf(dx));
        dyValueText.setText(String.valueOf(dy));
    }

    /**
     * Programmatic setter: it clamps and refreshes the labels but, unlike a button press, does not
     * notify the listener.
     */
    public void setDx(int dx) {
        this.dx = dx;
        clampAndRefresh();
    }

    public void setDy(int dy) {
        this.dy = dy;
        clampAndRefresh();
    }

    public void setListener(OnDifferentialChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxDx(int maxDx) {
        this.maxDx = maxDx;
    }
    
    public void setMaxDy(int maxDy) {
        this.maxDy = maxDy;
    }
}
