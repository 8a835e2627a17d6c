/*
 * Decodes an image file into an RGB_565 bitmap and returns null if decoding fails, runs out of
 * memory (after requesting garbage collection) or throws any other exception.
 */
package app.util4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapLoader {
    public static final Bitmap decodeRgb565Bitmap(File file) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores each pixel in two bytes, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        String absolutePath = file.getAbsolutePath();
        try {
            bitmap = BitmapFactory.decodeFile(absolutePath, options);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e2) {
        }
        return bitmap;
    }
}
