/*
 * Removes a drag image from the drag layer once the animation it listens to has ended.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.view.drag.DragLayer;

public class RemoveViewAnimatorListener extends AnimatorListenerAdapter {
    public final DragLayer dragLayer;
    public final ImageView dragView;

    /**
     * Only the drag layer and the image are kept; the AllAppsView argument is not stored.
     */
    public RemoveViewAnimatorListener(AllAppsView allAppsView, DragLayer dragLayer2, ImageView imageView) {
        this.dragLayer = dragLayer2;
        this.dragView = imageView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Animator also calls onAnimationEnd when an animation is cancelled, so the image is
        // removed in that case too.
        this.dragLayer.removeView(this.dragView);
    }
}
