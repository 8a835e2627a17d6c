/*
 * Process-wide cache of animated images keyed by animated URI. pendingLoads holds the futures of
 * loads still running, and animatedImages holds weak references, so finished images can be garbage
 * collected once nothing else uses them. LoadAnimatedImageTask reads the image path from the
 * database, decodes it with AnimatedImageLoader and moves the URI from pending to loaded.
 */
package app.animation;

import android.text.TextUtils;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedImage;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class AnimatedImageCache {
  public static Map<String, Future<AnimatedImage>> pendingLoads = new HashMap<String, Future<AnimatedImage>>();
  public static Map<String, WeakReference<AnimatedImage>> animatedImages = new HashMap<String, WeakReference<AnimatedImage>>();

  public static class LoadAnimatedImageTask implements Callable<AnimatedImage> {
    public String animatedUri;

    public LoadAnimatedImageTask( String animatedUri) {
      this.animatedUri = animatedUri;
    }
    @Override
    public AnimatedImage call() {
      AnimatedImage animatedImage = null;
      ImageDataDao imageDataDao;
      ImageData imageData = null;

      imageDataDao = LauncherApplication.getInstance2().getImageDataDao();
      imageData = imageDataDao.findByAnimatedUri(animatedUri);

      if (imageData != null) {
        String path = imageData.getAnimatedData();
        if (!TextUtils.isEmpty(path)) {
          animatedImage = AnimatedImageLoader.loadAnimated(path);
          // Both maps are plain HashMaps, so the removal and the put happen together under the
          // class lock. The image is cached only if its pending entry was still present, but it is
          // returned either way.
          synchronized (AnimatedImageCache.class) {
            if (pendingLoads.remove(animatedUri) != null) {
              if (animatedImage != null) {
                WeakReference<AnimatedImage> ref = new WeakReference<AnimatedImage>(animatedImage);
                animatedImages.put(animatedUri, ref);
              }
            }
          }
        }
      }

      return animatedImage;
    }
  }
}
