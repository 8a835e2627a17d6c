/*
 * Adds three text views to a parent view group, aligned top, centre and bottom, and lets any
 * caller set their text by location. initLogger must run before logMessage, because the slots
 * start out null.
 */
package com.quabevik.aqua.launcher.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class ScreenLogger {
    
    public static enum Location { Top, Middle, Bottom }
    
    /**
     * Index 0 is top, 1 middle and 2 bottom. The array is static, so calling initLogger again
     * redirects messages to the newest parent's views.
     */
    private static TextView[] logTextView = new TextView[3];
    
    public static void initLogger(ViewGroup parent) {
        logTextView[0] = new TextView(parent.getContext());
        logTextView[0].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        parent.addView(logTextView[0]);
        
        logTextView[1] = new TextView(parent.getContext());
        logTextView[1].setGravity(Gravity.CENTER);
        parent.addView(logTextView[1]);
        
        logTextView[2] = new TextView(parent.getContext());
        logTextView[2].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        parent.addView(logTextView[2]);
    }
    
    public static void logMessage(Location loc, String msg) {
        TextView logView = null;
        
        if (loc == Location.Top)
            logView = logTextView[0];
        else if (loc == Location.Middle)
            logView = logTextView[1];
        else if (loc == Location.Bottom)
            logView = logTextView[2];
        
        // A null location leaves logView null here.
        logView.setText(msg);
    }
    
}
