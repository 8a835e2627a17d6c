/*
 * Turns a press into one immediate click and then repeated clicks on the same OnClickListener.
 * ACTION_DOWN clicks at once and schedules repeatRunnable after initialDelay. Each run reschedules
 * itself after repeatInterval, until ACTION_UP or ACTION_CANCEL removes it.
 */
package com.quabevik.appwidget;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.quabevik.common.util.TimberLog;

/**
 * Listener, when the user holds pressed the button above,
 * call it's onClick listener repeatedly.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    /**
     * new Handler() binds to the looper of the constructing thread, so repeats run there.
     */
    public final Handler handler = new Handler();
    public final int repeatInterval;
    public final View.OnClickListener clickListener;

    public int initialDelay;
    public View touchedView;


    public RepeatTouchListener(int initialDelay, int repeatInterval, View.OnClickListener clickListener) {
        // Zero is allowed for either delay.
        if (initialDelay < 0 || repeatInterval < 0)
            throw new IllegalArgumentException("negative interval");

        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    /**
     * Clicks once on touch down and then repeatedly until the touch is released or cancelled.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Actions not listed, such as ACTION_MOVE, leave a running repeat alone.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                TimberLog.d("@@@@@@@@@@@@@@@@ REPEAT LISTENER ", " ACTION_DOWN " + view);
                // Removing first keeps a second down from starting a second chain. Example: delay
                // 400 and interval 100 click at 0, 400, 500 and 600 ms.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialDelay);

                touchedView = view;
                clickListener.onClick(view);
                break;
            case MotionEvent.ACTION_UP:
                TimberLog.d("@@@@@@@@@@@@@@@@ REPEAT LISTENER ", " ACTION_UP " + view);
				handler.removeCallbacks(repeatRunnable);
				touchedView = null;
				break;
			case MotionEvent.ACTION_CANCEL:
                TimberLog.d("@@@@@@@@@@@@@@@@ REPEAT LISTENER ", " ACTION_CANCEL ");
                handler.removeCallbacks(repeatRunnable);
                touchedView = null;
                break;
        }

        return false;
    }

	public final Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, repeatInterval);
			clickListener.onClick(touchedView);
		}
	};


}
