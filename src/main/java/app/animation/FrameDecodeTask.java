/*
 * Decodes one frame of an AnimatedIconDrawable's image and hands the result to a FrameApplyTask on
 * the drawable's main handler. The restart flag, captured playback state, current flag and start
 * time are passed on unchanged.
 */
package app.animation;

import android.graphics.Bitmap;

import com.quabevik.appwidget.TaggedRunnable;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.animicon.AnimatedImage;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;

public final class FrameDecodeTask implements Runnable {
    public final AnimatedIconDrawable view;
    public final int frameIndex;
    public final boolean restart;
    public final AnimatedIconDrawable.PlaybackState state;
    public final boolean current;
    public final long startTime;

    public FrameDecodeTask(AnimatedIconDrawable animatedIconDrawable, int frameIndex, boolean restart, AnimatedIconDrawable.PlaybackState playbackState, boolean current, long startTime) {
        this.view = animatedIconDrawable;
        this.frameIndex = frameIndex;
        this.restart = restart;
        this.state = playbackState;
        this.current = current;
        this.startTime = startTime;
    }

    public final void run() {
        AnimatedIconDrawable animatedIconDrawable = this.view;
        int frameIndex = this.frameIndex;
        boolean restart = this.restart;
        AnimatedIconDrawable.PlaybackState playbackState = this.state;
        boolean current = this.current;
        long startTime = this.startTime;
        try {
            AnimatedImage animatedImage = animatedIconDrawable.animatedImage;
            if (animatedImage != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = animatedImage.getFrame(frameIndex);
                } catch (AnimatedImage.FrameDecodeException e) {
                    AnimatedIconDrawable.MAIN_HANDLER.post(new TaggedRunnable(animatedIconDrawable, 1));
                }
                // An interrupt, which this check also clears, drops the decoded frame.
                if (!(Thread.interrupted() || bitmap == null)) {
                    // The result carries the image's own width and height, not the bitmap's size.
                    IconLoaderBase.BitmapResult bitmapResult = new IconLoaderBase.BitmapResult(bitmap, animatedIconDrawable.animatedImage.getWidth(), animatedIconDrawable.animatedImage.getHeight());
                    AnimatedIconDrawable.MAIN_HANDLER.post(new FrameApplyTask(animatedIconDrawable, restart, bitmapResult, playbackState, frameIndex, current, startTime));
                }
            }
        } catch (Exception e) {
            // Any other exception, such as the drawable's image turning null between reads, is
            // swallowed and nothing is posted.
            LauncherApplication.getInstance2();
        }
    }
}
