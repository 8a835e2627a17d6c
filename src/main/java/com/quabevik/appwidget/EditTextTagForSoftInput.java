package com.quabevik.appwidget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Records whether an EditText has been touched: the constructor installs this object both as the
 * view's touch listener and as its tag, so other code can fetch it from the tag, then read the
 * flag or reset it; each finger lift sets the flag again.
 */
public class EditTextTagForSoftInput implements View.OnTouchListener{
    
    private boolean isClicked = false;


    public EditTextTagForSoftInput(EditText editText){
        editText.setOnTouchListener(this);
        editText.setTag(this);
    }

    public void setUnClick(){
        this.isClicked = false;
    }

    public void setClick(){
        this.isClicked = true;
    }

    public boolean isClicked(){
        return this.isClicked;
    }


    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            this.setClick();
        }

        // Returning false leaves the event to the EditText's own handling, so focus and cursor
        // placement still work.
        return false;
    }


}
