/*
 * Frame listener that keeps an animated icon looping under a shared session. On start it clears
 * the drawable's listener field. On completion it restarts the icon with 5*1000 unless
 * session.animationPaused is set. Failures do nothing.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;

public class AnimIconListener implements AnimatedIconDrawable.FrameListener {

    public final FenreVioSession session;

    public AnimIconListener(FenreVioSession session) {
        this.session = session;
    }

    @Override
    public void onStarted(AnimatedIconDrawable iconDrawable) {
        iconDrawable.listener = null;
    }

    @Override
    public void onCompleted(AnimatedIconDrawable iconDrawable) {
        if (!session.animationPaused) {
            iconDrawable.start(5*1000);
        }
    }

    @Override
    public void onFailed(AnimatedIconDrawable iconDrawable) {
    }

}
