/*
 * Records whether the EditText has received a finger lift, and tags the view with this tracker so
 * code holding only the view can read the flag.
 */
package com.quabevik.appwidget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextTouchTracker implements View.OnTouchListener {
    public boolean touched = false;

    public EditTextTouchTracker(EditText editText) {
        editText.setOnTouchListener(this);
        editText.setTag(this);
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.touched = true;
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles focus and
        // cursor placement as usual.
        return false;
    }
}
