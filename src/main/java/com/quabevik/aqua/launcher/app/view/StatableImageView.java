/*
 * ImageView that reports each drawable state change to one optional listener, so another object
 * can react when the view's pressed, focused or similar states change.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StatableImageView extends ImageView{

    public interface OnDrawableStateChanagedListener{
        void onDrawableStateChanged(StatableImageView view);
    }

    private OnDrawableStateChanagedListener drawableStateChangedListener;

    public StatableImageView(Context context) {
        this(context, null);
    }

    public StatableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatableImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public void setOnDrawableStateChangedListener(OnDrawableStateChanagedListener listener){
        drawableStateChangedListener = listener;
    }

    /**
     * The listener runs after the superclass has refreshed its drawables, so it sees the new
     * state; with no listener set this behaves as a plain ImageView.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if(drawableStateChangedListener != null)
            drawableStateChangedListener.onDrawableStateChanged(this);
    }
}
