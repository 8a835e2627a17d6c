/*
 * Icon label view for workspace editing that forwards the view's drawable state to a stateful icon
 * drawable. The parent's own state handling runs only after setPressedAlphaEnable(true).
 */
package com.quabevik.aqua.launcher.app.view.workspaceedit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.quabevik.aqua.launcher.view.IconLabelView;

public class WorkspaceEditLabelView extends IconLabelView {

    private boolean isEnableBuiltInDrawableStateChange = false;
    
    public WorkspaceEditLabelView(Context context) {
        super(context, null);
    }

    public WorkspaceEditLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkspaceEditLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }
    
    public void setPressedAlphaEnable(boolean isEnable) {
        this.isEnableBuiltInDrawableStateChange = isEnable; 
    }
    
    @Override
    public void drawableStateChanged() {
        Drawable iconDrawable = getIconDrawable();
        if(iconDrawable != null && iconDrawable.isStateful())
            iconDrawable.setState(getDrawableState());
        
        // With the flag at its default of false, the parent's pressed-state handling is skipped
        // entirely.
        if(isEnableBuiltInDrawableStateChange)
            super.drawableStateChanged();
    }
}
