package com.quabevik.aqua.launcher.app;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer on the main thread: setAlarm replaces any pending alarm, and the listener gets
 * onAlarm once the timeout has passed unless cancelAlarm came first.
 */
public class Alarm implements Runnable {
    public interface OnAlarmListener {
        void onAlarm(Alarm alarm);
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public OnAlarmListener onAlarmListener;
    public boolean alarmPending;

    public void setOnAlarmListener(OnAlarmListener listener) {
        onAlarmListener = listener;
    }

    public void setAlarm(long millisecondsInFuture) {
        handler.removeCallbacks(this);
        alarmPending = true;
        handler.postDelayed(this, millisecondsInFuture);
    }

    public void cancelAlarm() {
        handler.removeCallbacks(this);
        alarmPending = false;
    }

    @Override
    public void run() {
        alarmPending = false;
        if (onAlarmListener != null) {
            onAlarmListener.onAlarm(this);
        }
    }
}
