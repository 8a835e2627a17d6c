/*
 * Icon loader for animated icons that only answers size queries. getIconSize looks up the stored
 * image record by its animated URI and scales it by the loader's densityDpi, while loadIcon and
 * loadBitmap return null.
 */
package app.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;

public class AnimatedIconLoader extends IconLoaderBase {
    public ImageDataDao imageDataDao;

    public AnimatedIconLoader( Context context) {
        super(context);
        // The DAO is taken once from the application instance when the loader is built.
        imageDataDao = LauncherApplication.getInstance2().getImageDataDao();
    }

    @Override
    public BitmapResult loadIcon( String iconUri,  int scaledWidth,  int scaledHeight,  Object fallback)  {

        return null;
    }

    @Override
    public Point getIconSize( String iconUri,  Object fallback)  {
        ImageData imageData = imageDataDao.findByAnimatedUri(iconUri);
        // A URI with no record yields null rather than a default size.
        if (null == imageData) {
            return null;
        }

        return new Point( imageData.getScaledWidth(densityDpi),imageData.getScaledHeight(densityDpi));
    }

    @Override
    public Bitmap loadBitmap( String iconUri,  Object fallback)  {
        return null;
    }
}
