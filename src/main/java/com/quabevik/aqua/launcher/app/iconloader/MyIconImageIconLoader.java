/*
 * Loads icon bitmaps for image records that the image DAO finds by URI, accepting only the preset
 * and user types, and applies any crop and rotation carried in the URI's crop parameters. loadIcon
 * works out the icon's intrinsic size, picks a mipmap level with calculateSampleSize, and
 * getBitmapByMipMapLevel serves that level from the base-class cache or decodes the record's file
 * and downsamples it. loadBitmap returns a thumbnail: it decodes the record's stored thumb file,
 * or rebuilds one from a full load, saves it through IconManager and writes its path back with a
 * DAO update. decodeImageFile reads either a plain file stream or an IconReader for MyIcon URIs,
 * then crops and shrinks the result to the screen size.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.ImageUris;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.aqua.launcher.util.BitmapUtils;
import com.quabevik.aqua.launcher.util.legacy.FileHandler;
import iconfile.IconHeader;
import iconfile.IconReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MyIconImageIconLoader extends IconLoaderBase {

    private Context context;
    private ImageDataDao imageDataDao;

    public MyIconImageIconLoader(Context context) {
        super(context);

        this.context = context;
        this.imageDataDao = LauncherApplication.getInstance().getImageDataDao();
    }

    /**
     * When this preference is on, sizes are converted from the image's own dpi to the device's
     * densityDpi.
     */
    private boolean isSupportedIconDpi() {
        return HomePrefs.SettingsPrefs.ICON_SIZE_OPTIMIZATION.getValue(context);
    }

    private Bitmap createThumbnailBitmap(Bitmap input) {
        // The result is the thumbnail that loadBitmap returns and may write to disk.
        Bitmap output = com.quabevik.common.util.BitmapUtils.createScaledOrRotatedBitmap(input, 0, 16384);
        return output;
    }

    /**
     * Tries the cache at the requested level first, then the level-1 (original size) entry, and
     * only then decodes the file; the downsampled bitmap is cached under the requested level.
     */
    private Bitmap getBitmapByMipMapLevel(ImageData imageData, int mipmapLevel, boolean hasCropInfoInUri) throws IOException {
        String uri = imageData.getUri();

        // For a cropped record the URI still holds its crop query, because
        // createImageDataWithCropInfo sets it, so each crop is cached separately from the plain
        // image.
        CacheKey key = new CacheKey(uri, null, mipmapLevel);
        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap == null) {
            // Fenrevio icons are stored encoded and must go through the MyIcon file stream instead
            // of a plain file stream.
            boolean isDrm = IconUtils.isMyIconUriString(uri);

            CacheKey originSizeMipMapKey = new CacheKey(uri, null, 1);
            Bitmap originBitmap = getCachedBitmap(originSizeMipMapKey);
            // getData holds the path of the full image file.
            if (originBitmap == null)
                originBitmap = decodeImageFile(imageData, new File(imageData.getData()), hasCropInfoInUri, isDrm);
            if (originBitmap != null) {
                bitmap = downsampleBitmap(originBitmap, mipmapLevel, 1.5f);

                if (bitmap != null)
                    putCachedBitmap(key, bitmap);
            }
        }

        return bitmap;
    }

    @Override
    public Point getIconSize(String uriString, Object extra) {
        // The query is stripped so the lookup matches the URI stored in the DAO.
        uriString = stripQuery(uriString);

        ImageData imageData = imageDataDao.findByUri(uriString);
        return getImageIntrinsicSize(uriString, imageData, isSupportedIconDpi());
    }

    /**
     * Returns null when there is no record. In the crop case the crop rectangle is mapped through
     * the rotation and its bounding box is used, so a 100x50 crop at 90 degrees reports 50x100
     * before any density conversion.
     */
    private Point getImageIntrinsicSize(String uriString, ImageData imageData, boolean isSupportedIconDpi) {
        Point size = new Point();
        Uri originalUri = Uri.parse(uriString);
        boolean hasCropInfoInUri = IconUtils.hasCropParams(originalUri);

        if (hasCropInfoInUri) {
            if (imageData != null) {
                imageData = createImageDataWithCropInfo(imageData, originalUri);
                Matrix imageTransfromMatrix = new Matrix();
                if (imageData.getDegree() != 0.0f)
                    imageTransfromMatrix.preRotate(imageData.getDegree());
                RectF imageTransfromRect = new RectF(
                        imageData.getDx(), imageData.getDy(),
                        imageData.getDx() + imageData.getWidth(), imageData.getDy() + imageData.getHeight());
                imageTransfromMatrix.mapRect(imageTransfromRect);

                int imageDensity = imageData.getDpi();
                // This branch reads the preference itself rather than the isSupportedIconDpi
                // argument; the conversion runs only when the image dpi differs from the device
                // density.
                if (this.isSupportedIconDpi() && imageDensity != densityDpi) {
                    size.x = BitmapUtils.convertDimensition(imageDensity, densityDpi, (int) imageTransfromRect.width());
                    size.y = BitmapUtils.convertDimensition(imageDensity, densityDpi, (int) imageTransfromRect.height());
                } else {
                    size.x = (int) (imageTransfromRect.width());
                    size.y = (int) (imageTransfromRect.height());
                }
            } else {
                size = null;
            }
        } else {
            if (imageData != null) {
                if (isSupportedIconDpi)
                    size = new Point(imageData.getScaledWidth(densityDpi), imageData.getScaledHeight(densityDpi));
                else
                    size = new Point(imageData.getWidth(), imageData.getHeight());
            } else {
                size = null;
            }
        }

        return size;
    }

    /**
     * Fills a new ImageData through copyFrom and sets the crop values on it, so the record the DAO
     * returned is not changed. The copy keeps the full URI with its query. If getCropRect gives
     * null, only the URI differs from the source.
     */
    private ImageData createImageDataWithCropInfo(ImageData imageData, Uri originalUri) {
        ImageData cropImageData = new ImageData();
        cropImageData.copyFrom(imageData);
        cropImageData.setUri(originalUri.toString());

        Rect iconRect = IconUtils.getCropRect(originalUri);
        float iconDegree = IconUtils.getCropDegree(originalUri);
        if (iconRect != null) {
            cropImageData.setDx(iconRect.left);
            cropImageData.setDy(iconRect.top);
            cropImageData.setWidth(iconRect.width());
            cropImageData.setHeight(iconRect.height());
            cropImageData.setDegree(iconDegree);
        }

        return cropImageData;
    }

    /**
     * Returns null when the record is missing, is not of the preset or user type, or has no data
     * path. The BitmapResult carries the intrinsic size, not the size of the returned level
     * bitmap.
     */
    @Override
    public BitmapResult loadIcon(String uriString, int width, int height, Object extra) throws IOException {
        String validatedUriString = stripQuery(uriString);

        BitmapResult mipmapBitmap = null;

        ImageData imageData = imageDataDao.findByUri(validatedUriString);
        if (imageData == null) {
            return null;
        }

        String type = imageData.getType();
        if (!type.equals(ImageUris.presetType) && !type.equals(ImageUris.userType)) {
            return null;
        }

        String filePath = imageData.getData();
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        Uri originalUri = Uri.parse(uriString);
        boolean hasCropInfoInUri = IconUtils.hasCropParams(originalUri);
        if (hasCropInfoInUri) {
            imageData = createImageDataWithCropInfo(imageData, originalUri);
        }

        // The unstripped URI is passed here so that the crop parameters are still seen.
        Point size = getImageIntrinsicSize(uriString, imageData, isSupportedIconDpi());
        int originWidth = size.x;
        int originHeight = size.y;

        int mipMapLevel = calculateSampleSize(originWidth, originHeight, width, height);
        Bitmap bitmap = getBitmapByMipMapLevel(imageData, mipMapLevel, hasCropInfoInUri);
        if (bitmap != null) {
            mipmapBitmap = new BitmapResult(bitmap, originWidth, originHeight, null);
        }

        return mipmapBitmap;
    }

    @Override
    public Bitmap loadBitmap(String uriString, Object extra) throws IOException {
        Bitmap thumbBitmap = null;

        if (IconUtils.hasCropParams(Uri.parse(uriString))) {
            // Cropped icons are loaded at full size (-1 for both requested dimensions) and shrunk
            // into a thumbnail. That thumbnail is returned without being saved to disk.
            BitmapResult mipmapBitmap = loadIcon(uriString, -1, -1, extra);
            if (mipmapBitmap != null) {
                Bitmap origin = mipmapBitmap.bitmap;
                thumbBitmap = createThumbnailBitmap(origin);
            }
            return thumbBitmap;
        }

        uriString = stripQuery(uriString);

        ImageData imageData = imageDataDao.findByUri(uriString);
        if (imageData == null) {
            return null;
        }

        String type = imageData.getType();
        if (!type.equals(ImageUris.presetType) && !type.equals(ImageUris.userType)) {
            return null;
        }

        // Goes false only when the thumb decode threw an IOException while external storage is not
        // writable. In that case no rebuild or save is tried and null is returned.
        boolean thumbAvailable = true;
        String filePath = imageData.getThumb();
        if (!TextUtils.isEmpty(filePath)) {
            try {
                thumbBitmap = decodeImageFile(imageData, new File(filePath), false, IconUtils.isMyIconUriString(uriString));
            } catch (Exception e) {
                if (e instanceof IOException) {
                    if (!LauncherApplication.isExternalStorageWritable())
                        thumbAvailable = false;
                }
            }
        }

        // Rebuilds only for image URIs. The old thumb file is deleted first, so a file that failed
        // to decode is not left behind.
        if (thumbBitmap == null && IconUtils.isImageUriString(uriString) && thumbAvailable) {
            if (!TextUtils.isEmpty(filePath)) {
                new File(filePath).delete();
            }

            BitmapResult mipmapBitmap = loadIcon(uriString, -1, -1, extra);
            if (mipmapBitmap != null) {
                IconManager iconManager = LauncherApplication.getInstance().getIconManager();

                Bitmap origin = mipmapBitmap.bitmap;
                thumbBitmap = createThumbnailBitmap(origin);
                if (thumbBitmap != null) {
                    File thumbFile = iconManager.createThumbFile();
                    FileHandler.makeDirectoryOnFilename(thumbFile);
                    // On success the new path is persisted on the record. On failure the
                    // half-written file is removed and null is returned rather than an unsaved
                    // thumbnail.
                    if (IconManager.ImageEncoder.saveBitmap(context, thumbFile, thumbBitmap, false)) {
                        imageData.setThumb(thumbFile.getAbsolutePath());
                        imageDataDao.update(imageData);
                    } else {
                        thumbFile.delete();
                        thumbBitmap = null;
                    }
                }
            }
        }

        return thumbBitmap;
    }

    /**
     * Decodes to RGB_565 with dithering, so the result has no alpha. Each intermediate bitmap that
     * gets replaced by a cropped or scaled one is recycled, so only the final bitmap survives.
     */
    private Bitmap decodeImageFile(ImageData imageData, File file, boolean hasCropInfoInUri, boolean isDrm) throws IOException {
        String uriString = imageData.getUri();

        Bitmap result = null;

        BitmapFactory.Options decodingOpts = new BitmapFactory.Options();
        decodingOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        decodingOpts.inDither = true;

        if (!isDrm) {
            FileInputStream fis = new FileInputStream(file);
            try {
                result = BitmapFactory.decodeStream(fis, null, decodingOpts);
            } finally {
                fis.close();
            }
        } else {
            // The reader is opened with the key for the file's own version; the MyIcon id in the
            // URI must parse as a long.
            IconReader myiconFileIs = IconManager.openIconReader(IconUtils.getFirstSegmentOf(uriString), file);
            try {
                IconHeader myiconFileDesc = myiconFileIs.header;
                result = BitmapFactory.decodeStream(myiconFileIs, null, decodingOpts);
                if (result != null) {
                    // Use the density stored in the icon file
                    result.setDensity(myiconFileDesc.dpi);
                }
            } finally {
                myiconFileIs.close();
            }
        }
        if (result == null)
            return null;

        if (hasCropInfoInUri) {
            int dx = imageData.getDx();
            int dy = imageData.getDy();
            int width = imageData.getWidth();
            int height = imageData.getHeight();
            float degree = imageData.getDegree();

            Bitmap croppedBitmap = cropBitmap(result, dx, dy, width, height, degree);

            // cropBitmap returns null when the crop rectangle is rejected; the uncropped bitmap is
            // then kept.
            if (croppedBitmap != null && croppedBitmap != result) {
                result.recycle();
                result = croppedBitmap;
            }
        }

        // screenWidth and screenHeight come from the base class and cap the decoded size.
        Bitmap scaledBitmap = resizeBitmap(result, screenWidth, screenHeight);
        if (scaledBitmap != null && scaledBitmap != result) {
            result.recycle();
            result = scaledBitmap;
        }

        return result;
    }

    /**
     * Returns null when the bitmap already fits, and callers then keep the source. The aspect
     * ratio is kept: 2000x1000 fitted into 1080x1920 gives scale min(0.54, 1.92) = 0.54, so
     * 1080x540.
     */
    private Bitmap resizeBitmap(Bitmap srcBitmap, int maxWidth, int maxHeight) {
        Bitmap resizeBitmap = null;
        int bWidth = srcBitmap.getWidth();
        int bHeight = srcBitmap.getHeight();
        if (bWidth > maxWidth || bHeight > maxHeight) {
            float scale = Math.min((float)maxWidth / bWidth, (float)maxHeight / bHeight);
            resizeBitmap = Bitmap.createScaledBitmap(srcBitmap, (int)(bWidth * scale), (int)(bHeight * scale), true);
        }
        return resizeBitmap;
    }

    /**
     * The rotation is applied to the extracted rectangle through the matrix. An
     * IllegalArgumentException from createBitmap, such as for a rectangle outside the source, is
     * swallowed and yields null.
     */
    private Bitmap cropBitmap(Bitmap result, int dx, int dy, int width, int height, float degree) {
        Bitmap croppedBitmap = null;
        Matrix imageTransfromMatrix = new Matrix();
        if (degree != 0.0f)
            imageTransfromMatrix.preRotate(degree);
        try {
            croppedBitmap = Bitmap.createBitmap(result, dx, dy, width, height, imageTransfromMatrix, true);
        } catch (IllegalArgumentException e) {
        }
        return croppedBitmap;
    }
}
