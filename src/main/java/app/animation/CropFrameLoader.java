/*
 * Decodes one frame of the crop view's current animated image and posts a CropImageUpdateTask
 * carrying the bitmap, frame index, frame duration and start time back to the view.
 */
package app.animation;

import android.graphics.Bitmap;

import com.quabevik.aqua.launcher.app.animicon.AnimatedImage;
import com.quabevik.aqua.launcher.app.animicon.CropView;

/**
 * Decodes one frame of the crop view's {@link AnimatedImage} and posts it to the view.
 */
public final class CropFrameLoader implements Runnable {

  public final CropView view;
  public final int frame;
  public final long startTime;

  public CropFrameLoader(CropView view, int frame, long startTime) {
    this.view = view;
    this.frame = frame;
    this.startTime = startTime;
  }

  public final void run() {
    CropView view = this.view;
    int frame = this.frame;
    long startTime = this.startTime;
    AnimatedImage animatedImage = view.animatedImage;
    if (animatedImage != null) {
      Bitmap bitmap = null;
      try {
        bitmap = animatedImage.getFrame(frame);
      } catch (AnimatedImage.FrameDecodeException e) {
      } catch (Throwable throwable) {
        throw throwable;
      }
      // The image is read again after decoding, because the view may have cleared it in the
      // meantime.
      AnimatedImage animatedImage2 = view.animatedImage;
      if (animatedImage2 != null) {
        int frameDuration = animatedImage2.getFrameDuration(frame);
        // Thread.interrupted also clears the interrupt flag; an interrupted thread discards the
        // decoded bitmap.
        if (!(Thread.interrupted() || bitmap == null)) {
          view.post(new CropImageUpdateTask(view, bitmap, frame, frameDuration, startTime));
        }
      }
    }
  }
}
