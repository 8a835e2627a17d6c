/*
 * Hosts an inflated snackbar layout and offers setters for its description text, action text,
 * action icon and click handler. setLayout removes the old children and looks up the three views
 * again, so a replacement layout needs the same ids, or the setters act on null.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabevik.aqua.launcher.libcore.R;

public class SnackBarView extends FrameLayout {
    
    private View contentView;
    private TextView descriptionTextView;
    private TextView actionTextView;
    
    public SnackBarView(Context context) {
        this(context, null);
    }

    public SnackBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnackBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // The default layout is inflated at construction, so the setters can be used right away.
        setLayout(R.layout.snackbar_view);
    }
    
    public void setLayout(int layout) {
        removeAllViews();
        
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layout, this);
        
        contentView = findViewById(R.id.contentview);
        descriptionTextView = (TextView) findViewById(R.id.description_text);
        actionTextView = (TextView) findViewById(R.id.action_text);
    }
    
    public void setActionIcon(int resId) {
        // The icon goes in the left compound slot; passing 0 removes it.
        actionTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setDescriptionText(int resId) {
        descriptionTextView.setText(resId);
    }
    
    public void setActionText(int resId) {
        actionTextView.setText(resId);
    }

    public void setOnActionClickListener(OnClickListener onClickListener) {
        // The listener is attached to the whole content view, not only to the action text.
        contentView.setOnClickListener(onClickListener);
    }
    
    /**
     * Consumes every touch, so touches on the bar never reach views underneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
