/*
 * File helpers for animated images: decodeSampled decodes a downscaled bitmap, and copyPngImage
 * copies an image's file only when its header reads as PNG.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.LauncherUtils;
import com.quabevik.aqua.launcher.app.animicon.AnimatedImage;
import com.quabevik.common.util.file.FileUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;

public class ImageFileUtils {
  public static Bitmap decodeSampled(File file, int density) {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    // BitmapFactory uses the density argument as its sample size, so 2 gives half the width and
    // height and 4 gives a quarter.
    opts.inSampleSize = density;

    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    return bitmap;
  }

  public static boolean copyPngImage(AnimatedImage from, File to) throws IOException {
    File imageFile = new File(from.getPath());

    boolean ret = false;
    FileReader reader = null;
    try {
      reader = new FileReader(imageFile);
      CharBuffer buffer = CharBuffer.allocate(4);
      reader.read(buffer);

      String mime = String.valueOf(buffer.array());
      if (mime.startsWith("\uFFFDPNG")) {
        FileUtils.copyFile(imageFile, to);

        LauncherUtils.processCopiedFile(imageFile.getPath());
        ret = true;
      }
    } catch (Exception ignored) {
    } finally {
      if (null != reader) {
        reader.close();
      }
    }

    return ret;
  }
}
