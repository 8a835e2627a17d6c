/*
 * Paged view for workspace editing that can play a preview animation: it scrolls to a neighbouring
 * page and back, then returns control to the user. The animation's listeners drive the paging and
 * touch state, and a touch interception cancels it. The pivot Y given to setPivotY or
 * setListPivotY is stored and re-applied on every layout.
 */
package com.quabevik.aqua.launcher.app.view.workspaceedit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.quabevik.aqua.launcher.view.PagedView;

public class WorkspaceEditPagedView extends PagedView {
    public static final int FORM_TYPE_LIST_LAYOUT = 0;
    
    private ValueAnimator animationPreviewEffect = null;
    private float listPivotY;
    private float layoutScale;
    
    /**
     * Each animated frame moves the view horizontally to the animated scroll X.
     */
    private final ValueAnimator.AnimatorUpdateListener aniPreviewEffectUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = ((Float) animation.getAnimatedValue()).floatValue();
            scrollTo((int) value, 0);
        }
    };

    /**
     * Paging is stopped only on end; cancel merely resets the touch state.
     */
    private final Animator.AnimatorListener aniPreviewEffectListener = new Animator.AnimatorListener() {
        public void onAnimationStart(Animator animation) {
            startPaging();
            // scrolling
            setTouchState(1);
        }

        public void onAnimationEnd(Animator animation) {
            stopPaging();
            // rest
            setTouchState(0);
        }

        public void onAnimationCancel(Animator animation) {
            setTouchState(0);
        }

        public void onAnimationRepeat(Animator animation) {
        }

    };

    public WorkspaceEditPagedView(Context context) {
        this(context , null);
    }
    
    public WorkspaceEditPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkspaceEditPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setEnableHardwareLayer(true);
    }
    
    @Override
    public void setLayoutScale(float p_scale) {
        layoutScale = p_scale;
        super.setLayoutScale(p_scale);
    }
    
    @Override
    public void setPivotY(float pivotY) {
        setListPivotY(pivotY);
        super.setPivotY(pivotY);
    }
    
    public void setListPivotY(float p_pivot) {
        this.listPivotY = p_pivot;
    }
    
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Re-applies the stored pivot through super so it survives layouts without being stored
        // again.
        super.setPivotY(listPivotY);
        super.onLayout(changed, l, t, r, b);
    }
    
    /**
     * layout 변경. View 가 1장 이하이면 scroll 하지 않도록 한다.
     */
    public void setLayoutForm(int p_formType, boolean p_animation) {
        // Scrolling is enabled only when there are two or more pages.
        if (getChildCount() <= 1) {
            this.setScrollingEnabled(false);
        } else {
            this.setScrollingEnabled(true);
        }
        
        setEnableHardwareLayer(true);
    }

    
    public void startPreviewEffectAnimation(int effectType) {
        if (effectType == 5)             return;

        if (getChildCount() <= 1)            return;    // View 1장이면 Effect 작동하지 않도록 처리
        
        // Cancels any running preview in place, without a snap animation, before starting a new
        // one.
        stopPreviewEffectAnimation(false);
       
        int pageIndex = getCurrentPage();
        int toX = 0;
        int fromX = getScrollX();

        // Page stride scaled by layoutScale: with scale 0.9 and width 1000, 1000 × (0.9 + 0.9 ×
        // 0.1 / 3) = 930.
        int width = (int) (getWidth() * (layoutScale + ((layoutScale * (1 - layoutScale)) / 3f)));
        // The first page previews the next page and any other page previews the previous one, e.g.
        // page 2 targets 1 × 930 = 930.
        if (pageIndex == 0) {
            toX = (++pageIndex) * width;
        } else {
            toX = (--pageIndex) * width;
        }

        animationPreviewEffect = new ValueAnimator();
        animationPreviewEffect.setInterpolator(new AccelerateDecelerateInterpolator());
        animationPreviewEffect.addListener(aniPreviewEffectListener);
        animationPreviewEffect.addUpdateListener(aniPreviewEffectUpdateListener);
        animationPreviewEffect.setDuration(750);
        // One reversed repeat plays to toX and back to fromX, 1500 ms in all.
        animationPreviewEffect.setRepeatCount(1);
        animationPreviewEffect.setRepeatMode(ValueAnimator.REVERSE);
        animationPreviewEffect.setFloatValues(fromX, toX);
        animationPreviewEffect.start();
    }

    /**
     * animation 중단
     * 
     * @param isRestoreAnimation
     *                  원래 자리로 animaiton scroll 한다.
     */
    public void stopPreviewEffectAnimation(boolean isRestoreAnimation) {
        // Cancelling before removing the listeners lets the cancel callback reset the touch state.
        if (animationPreviewEffect != null && animationPreviewEffect.isRunning()) {
            animationPreviewEffect.cancel();
            animationPreviewEffect.removeAllListeners();
            animationPreviewEffect.removeAllUpdateListeners();
            
            if(isRestoreAnimation) snapToPage(getCurrentPage());
            else setCurrentPage(getCurrentPage());
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Any touch interception stops the preview and animates back to the current page.
        stopPreviewEffectAnimation(true);
        
        return super.onInterceptTouchEvent(event);
    }
}
