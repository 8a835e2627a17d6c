/*
 * Applies a decoded frame to an AnimatedIconDrawable on the main handler, where FrameDecodeTask
 * posts it, and schedules the next step of playback. A restart result is shown at once and
 * reported as completed. Otherwise the task checks that its captured PlaybackState object is still
 * the drawable's current one, so results from a replaced playback do not redraw. It then posts the
 * pending frame after the rest of this frame's duration, shows frame 0 in state 2, or moves the
 * drawable to state 1.
 */
package app.animation;

import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;

public final class FrameApplyTask implements Runnable {
    public final AnimatedIconDrawable view;
    public final boolean restart;
    public final IconLoaderBase.BitmapResult frame;
    public final AnimatedIconDrawable.PlaybackState state;
    public final int frameIndex;
    public final boolean noDelay;
    public final long startTime;

    public FrameApplyTask(AnimatedIconDrawable animatedIconDrawable, boolean restart, IconLoaderBase.BitmapResult bitmapResult, AnimatedIconDrawable.PlaybackState playbackState, int frameIndex, boolean noDelay, long startTime) {
        this.view = animatedIconDrawable;
        this.restart = restart;
        this.frame = bitmapResult;
        this.state = playbackState;
        this.frameIndex = frameIndex;
        this.noDelay = noDelay;
        this.startTime = startTime;
    }

    public final void run() {
        int value;
        AnimatedIconDrawable animatedIconDrawable = this.view;
        boolean restart = this.restart;
        IconLoaderBase.BitmapResult bitmapResult = this.frame;
        AnimatedIconDrawable.PlaybackState playbackState = this.state;
        int frameIndex = this.frameIndex;
        boolean noDelay = this.noDelay;
        long startTime = this.startTime;
        // On restart the frame is shown unconditionally and onCompleted fires; playback starts
        // again with the loop duration only if the drawable had finished.
        if (restart) {
            animatedIconDrawable.setBitmapData(bitmapResult);
            animatedIconDrawable.cancelOnRestart = true;
            AnimatedIconDrawable.FrameListener listener = animatedIconDrawable.listener;
            if (listener != null) {
                listener.onCompleted(animatedIconDrawable);
            }
            if (animatedIconDrawable.finished) {
                animatedIconDrawable.finished = false;
                animatedIconDrawable.state.value = 1;
                animatedIconDrawable.start(animatedIconDrawable.loopDurationMillis);
            }
        } else if (animatedIconDrawable.animatedImage != null) {
            // Identity comparison: a frame from an older state object is not drawn.
            if (playbackState.value == 0 && playbackState == animatedIconDrawable.state) {
                animatedIconDrawable.setBitmapData(bitmapResult);
            }
            AnimatedIconDrawable.FrameTask pendingFrame = animatedIconDrawable.pendingFrame;
            boolean samePendingFrame = pendingFrame != null && pendingFrame.frameIndex == frameIndex;
            long repeatCount = animatedIconDrawable.repeatCount;
            // A repeat count of -1 loops forever and keeps the next frame scheduled even when
            // noDelay is set.
            boolean infinite = repeatCount == -1L;
            AnimatedIconDrawable.PlaybackState currentState = animatedIconDrawable.state;
            value = currentState.value;
            // The next frame is scheduled only while playing (value 0) in the same state, when the
            // pending frame is this frame, and while loops remain without noDelay or playback
            // loops forever.
            if (value == 0 && playbackState == currentState && samePendingFrame && ((((long) animatedIconDrawable.loopCount) < repeatCount && !noDelay) || infinite)) {
                // Remaining time of this frame after the time already spent decoding it
                int delay = animatedIconDrawable.animatedImage.getFrameDuration(frameIndex) - ((int) (System.currentTimeMillis() - startTime));
                // Delays of 10 ms or less run at once; with a 100 ms frame, 35 ms spent gives a 65
                // ms delay and 95 ms spent gives 0.
                if (delay <= 10) {
                    delay = 0;
                }
                if (frameIndex == 0) {
                    AnimatedIconDrawable.FrameListener listener2 = animatedIconDrawable.listener;
                    if (listener2 != null) {
                        listener2.onStarted(animatedIconDrawable);
                    }
                }
                AnimatedIconDrawable.MAIN_HANDLER.postDelayed(animatedIconDrawable.pendingFrame, delay);
            } else if (value == 2 && frameIndex == 0) {
                animatedIconDrawable.setBitmapData(bitmapResult);
            } else if (!(value == 0 && currentState != playbackState && !animatedIconDrawable.finished)) {
                animatedIconDrawable.state = AnimatedIconDrawable.PlaybackState.of(1);
                AnimatedIconDrawable.FrameListener listener3 = animatedIconDrawable.listener;
                if (listener3 != null && noDelay) {
                    listener3.onFailed(animatedIconDrawable);
                }
            }
        }
    }
}
