/*
 * One-shot timeout: scheduleMessage posts message 1, replacing any pending one so only the latest
 * delay counts; when it fires, handleMessage calls the listener, and cancelMessages drops a
 * timeout still pending.
 */
package com.quabevik.aqua.launcher.app;

import android.os.Handler;
import android.os.Message;

public class DelayedMessageHandler implements Handler.Callback {
    
    public interface OnTimeoutListener {
        public void onTimeout(DelayedMessageHandler handler);
    }

    public Handler handler = new Handler(this);
    public OnTimeoutListener listener;

    public void cancelMessages() {
        handler.removeMessages(1);
    }
    
    public void scheduleMessage(long delayMilis) {
        if (handler.hasMessages(1))
            handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delayMilis);
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // With no listener, case 1 falls through to default and returns false, leaving the message
        // unhandled.
        case 1:
            if (listener != null) {
                listener.onTimeout(this);
                return true;
            }
        default:
            return false;
        }
    }
}
