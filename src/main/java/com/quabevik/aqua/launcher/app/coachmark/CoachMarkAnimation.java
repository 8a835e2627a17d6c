/*
 * Contract for a coach-mark animation that is started with a size, drawn on each canvas pass and
 * cancellable; UpdateCallback reports frame updates and the end.
 */
package com.quabevik.aqua.launcher.app.coachmark;

import android.content.Context;
import android.graphics.Canvas;

public interface CoachMarkAnimation {

    public void startAnimation(Context context, int width, int height, UpdateCallback updateCallback);
    public void draw(Canvas canvas);
    public void cancel();


    public interface UpdateCallback {
        public void onUpdated();
        public void onAnimationEnd();
    }
}
