/*
 * Puts a hidden full-size overlay view into the status bar space and one into the navigation bar
 * space, then shows or clears background drawables on both, with an optional fade. Both methods
 * first cancel any running animation on the overlays after removing its listener. That order keeps
 * an earlier fade-out's end callback from removing a newly set drawable or hiding the overlay.
 */
package com.quabevik.aqua.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class SystemUIViewController {

    private Context context;
    
    private View statusBarSpaceOverlay;
    private View navigationBarSpaceOverlay;
    
    public SystemUIViewController(Context context, ViewGroup statusBarSpace, ViewGroup navigationBarSpace) {
        this.context = context;
        
        statusBarSpaceOverlay = new View(context);
        statusBarSpaceOverlay.setVisibility(View.GONE);
        statusBarSpace.addView(statusBarSpaceOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        navigationBarSpaceOverlay = new View(context);
        navigationBarSpaceOverlay.setVisibility(View.GONE);
        // The overlays are added after any existing children, so they draw on top of them.
        navigationBarSpace.addView(navigationBarSpaceOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    public void setOvelayDrawable(Drawable statusBarDrawable, Drawable navigationBarDrawable, boolean animate) {
        statusBarSpaceOverlay.setBackgroundDrawable(statusBarDrawable);
        navigationBarSpaceOverlay.setBackgroundDrawable(navigationBarDrawable);
        
        // cancel reports the end of the animation to its listener, so the listener is removed
        // first.
        statusBarSpaceOverlay.animate().setListener(null).cancel();
        navigationBarSpaceOverlay.animate().setListener(null).cancel();
        
        if (animate) {
            // The fade starts from 0 only when the overlay is hidden; if it is already visible, it
            // fades up from its current alpha, which continues an interrupted fade.
            if (statusBarSpaceOverlay.getVisibility() != View.VISIBLE) {
                statusBarSpaceOverlay.setAlpha(0);
            }
            statusBarSpaceOverlay.animate().alpha(1).start();

            if (navigationBarSpaceOverlay.getVisibility() != View.VISIBLE) {
                navigationBarSpaceOverlay.setAlpha(0);
            }
            navigationBarSpaceOverlay.animate().alpha(1).start();
        }
        else {
            statusBarSpaceOverlay.setAlpha(1);
            navigationBarSpaceOverlay.setAlpha(1);
        }

        // Made visible after the alpha is set, so an animated show starts from transparent.
        statusBarSpaceOverlay.setVisibility(View.VISIBLE);
        navigationBarSpaceOverlay.setVisibility(View.VISIBLE);
    }
    
    public void clearOvelayDrawable(boolean animate) {
        statusBarSpaceOverlay.animate().setListener(null).cancel();
        navigationBarSpaceOverlay.animate().setListener(null).cancel();
        
        // While fading out the overlays stay visible; the drawable is removed and the view hidden
        // only when the fade ends.
        if (animate) {
            statusBarSpaceOverlay.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The animator object is reused for each view, so the listener is removed to
                    // keep later animations from running this clean-up again.
                    statusBarSpaceOverlay.animate().setListener(null);
                    statusBarSpaceOverlay.setBackgroundDrawable(null);
                    statusBarSpaceOverlay.setVisibility(View.GONE);
                }
            }).start();

            navigationBarSpaceOverlay.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    navigationBarSpaceOverlay.animate().setListener(null);
                    navigationBarSpaceOverlay.setBackgroundDrawable(null);
                    navigationBarSpaceOverlay.setVisibility(View.GONE);
                }
            }).start();
        }
        else {
            statusBarSpaceOverlay.setVisibility(View.GONE);
            statusBarSpaceOverlay.setBackgroundDrawable(null);

            navigationBarSpaceOverlay.setVisibility(View.GONE);
            navigationBarSpaceOverlay.setBackgroundDrawable(null);
        }
        
    }

}
