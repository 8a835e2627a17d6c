package com.quabevik.aqua.launcher.app;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A one-shot timer on the main thread: setAlarm (re)starts it, cancelAlarm stops it, and the
 * listener is told when it goes off.
 */
public class Alarm implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAlarmListener onAlarmListener;
    private long triggerTime;
    private boolean pending;

    public OnAlarmListener getOnAlarmListener() {
        return onAlarmListener;
    }

    public void setOnAlarmListener(OnAlarmListener onAlarmListener) {
        this.onAlarmListener = onAlarmListener;
    }

    /** Goes off after the delay, replacing an alarm that was set before. */
    public void setAlarm(long delayMillis) {
        handler.removeCallbacks(this);
        triggerTime = SystemClock.uptimeMillis() + delayMillis;
        pending = true;
        handler.postAtTime(this, triggerTime);
    }

    public void cancelAlarm() {
        handler.removeCallbacks(this);
        pending = false;
    }

    public boolean alarmPending() {
        return pending;
    }

    @Override
    public void run() {
        pending = false;
        if (onAlarmListener != null) {
            onAlarmListener.onAlarm(this);
        }
    }

    public interface OnAlarmListener {
        void onAlarm(Alarm alarm);
    }
}
