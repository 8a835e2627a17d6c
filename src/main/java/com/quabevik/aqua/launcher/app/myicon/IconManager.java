/*
 * Keeps a registry of icon images as ImageData rows in a dao, together with the image and
 * thumbnail files under the app's external "MyIcons" directory. New local images are added in a
 * fixed order: a fresh unused URI and file are made, the bitmap is encoded, then a thumbnail is
 * written, and only then is the row stored. Loading never decodes here: each request is handed to
 * the loader IconLoadController picks for the URI, either on the calling thread or on a background
 * executor with results posted to the main thread. Rows are keyed by URIs with their query part
 * removed.
 */
package com.quabevik.aqua.launcher.app.myicon;

import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ImageUris;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.CacheLoadException;
import com.quabevik.aqua.launcher.app.iconloader.HttpIconErrorHandler;
import com.quabevik.aqua.launcher.app.iconloader.IconLoadController;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase.BitmapResult;
import com.quabevik.aqua.launcher.app.iconloader.IconStyleErrorHandler;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.util.legacy.FileHandler;
import iconfile.IconHeader;
import iconfile.IconReader;
import com.quabevik.common.util.BitmapUtils;
import com.quabevik.common.util.AsyncTaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class IconManager {
    private static final String TAG = "IconManager";
    private static final boolean DEBUG = false;

    /**
     * Pixel-area cap of 16384 passed to BitmapUtils.createScaledOrRotatedBitmap for thumbnails of
     * every type except ImageUris.userType, which uses a screen-based cap instead.
     */
    private static final int THUMBNAIL_MAX_AREA = (int) (128f * 128f);

    /**
     * getBitmapAsync posts exactly one of these two callbacks per call, always on the main thread.
     */
    public interface OnLoadingCompleteListsner {
        void onLoadingComplete(BitmapResult bitmap);
        void onLoadingFailed(Throwable thr);
    }

    protected Context context;
    private ImageDataDao imageDataDao;
    /**
     * Bound to the main looper so that listener callbacks from background loads run on the UI
     * thread.
     */
    private Handler handler;
    /**
     * Read once at construction and recorded as the dpi of every image added from a local file or
     * bitmap.
     */
    private int densityDpi;

    private MyIconErrorHandler myiconErrorHandler;
    private IconStyleErrorHandler iconStyleErrorHandler;
    private HttpIconErrorHandler httpiconErrorHandler;
    private IconLoadController iconLoadController;

    /**
     * The dao is created first through the overridable createImageDataDao hook, and the error
     * handlers and loader controller each get the same context.
     */
    public IconManager(Context context) {
        this.context = context;
        this.imageDataDao = createImageDataDao();
        this.handler = new Handler(Looper.getMainLooper());

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.densityDpi = dm.densityDpi;

        this.myiconErrorHandler = new MyIconErrorHandler(context);
        this.httpiconErrorHandler = new HttpIconErrorHandler(context);
        this.iconLoadController = new IconLoadController(context);
        this.iconStyleErrorHandler = new IconStyleErrorHandler(context);
    }

    public MyIconErrorHandler getMyIconErrorHandler() {
        return myiconErrorHandler;
    }

    public HttpIconErrorHandler getHttpIconErrorHandler() {
        return httpiconErrorHandler;
    }

    public IconStyleErrorHandler getIconStyleErrorHandler() {
        return iconStyleErrorHandler;
    }

    public ImageDataDao getImageDataDao() {
        return imageDataDao;
    }

    /**
     * Protected hook so a subclass can supply another dao; the default takes the one held by the
     * application singleton.
     */
    protected ImageDataDao createImageDataDao() {
        return LauncherApplication.getInstance().getImageDataDao();
    }

    /**
     * Root for all stored files: "image" holds local images and their thumbnails, "myicon" holds
     * myicon files.
     */
    public File getIconRootDir() {
        return new File(context.getExternalFilesDir(null), "MyIcons");
    }

    public File getLocalIconDir() {
        return new File(getIconRootDir(), "image");
    }

    public File getMyIconDir() {
        return new File(getIconRootDir(), "myicon");
    }

    /**
     * Draws random UUID URIs under ImageUris.imageUri until the dao has no row for one. Nothing is
     * stored here, so the URI stays free only until a row is added for it, as
     * addLocalMyIconFromBitmap does.
     */
    public Uri createNewLocalIconUri() {
        Uri uri;

        for (;;) {
            uri = ImageUris.imageUri.buildUpon().appendPath(UUID.randomUUID().toString()).build();
            ImageData imageData = imageDataDao.findByUri(uri.toString());
            if (imageData == null)
                break;
        }

        return uri;
    }

    /**
     * Synchronized on this manager, like the other three create methods, so calls on one instance
     * do not interleave between choosing a name and creating it. Returns null when createNewFile
     * reports that the file already exists; the result of mkdirs is not checked.
     */
    public synchronized File createNewLocalIconFile() throws IOException {
        File parentDirectory = getLocalIconDir();
        if (!parentDirectory.exists())
            parentDirectory.mkdirs();

        File file = createNewIconFile(parentDirectory, null);
        if (!file.createNewFile())
            file = null;

        return file;
    }

    /**
     * Same steps as createNewLocalIconFile, but in the myicon directory.
     */
    public synchronized File createNewMyIconFile() throws IOException {
        File parentDirectory = getMyIconDir();
        if (!parentDirectory.exists())
            parentDirectory.mkdirs();

        File file = createNewIconFile(parentDirectory, null);
        if (!file.createNewFile())
            file = null;

        return file;
    }

    /**
     * Same as createNewLocalIconFile, with the name ending in "_thumb".
     */
    public synchronized File createNewLocalIconThumbFile() throws IOException {
        File parentDirectory = getLocalIconDir();
        if (!parentDirectory.exists())
            parentDirectory.mkdirs();

        File file = createNewIconFile(parentDirectory, "_thumb");
        if (!file.createNewFile())
            file = null;

        return file;
    }

    /**
     * Myicon counterpart of createNewLocalIconThumbFile.
     */
    public synchronized File createNewMyIconThumbFile() throws IOException {
        File parentDirectory = getMyIconDir();
        if (!parentDirectory.exists())
            parentDirectory.mkdirs();

        File file = createNewIconFile(parentDirectory, "_thumb");
        if (!file.createNewFile())
            file = null;

        return file;
    }

    /**
     * Loops on random UUID names until one is not on disk, e.g. "<uuid>_thumb" when postFix is
     * "_thumb". The file is only named here; callers create it.
     */
    private File createNewIconFile(File parentDirectory, String postFix) {
        for (;;) {
            String fileName = UUID.randomUUID().toString();
            if (postFix != null)
                fileName += postFix;

            File file = new File(parentDirectory, fileName);
            if (!file.exists())
                return file;
        }
    }

    /**
     * Passes -1 for both sizes and null extra data to the four-argument form.
     */
    public BitmapResult getBitmap(String iconUri) throws IOException, CacheLoadException {
        return getBitmap(iconUri, -1, -1, null);
    }

    /**
     * The loader is chosen from the URI on each call, so one manager serves every kind of icon URI
     * the controller knows.
     */
    public BitmapResult getBitmap(String iconUri, int width, int height, Object extraData) throws IOException, CacheLoadException {
        return iconLoadController.getIconLoader(iconUri).loadIcon(iconUri, width, height, extraData);
    }

    /**
     * Runs the load on the ImageDecoding task type of AsyncTaskExecutor. The listener must be
     * non-null because it is called without a check.
     */
    public void getBitmapAsync(final String iconUri, final int width, final int height, final Object extraData, final OnLoadingCompleteListsner listener) {
        AsyncTaskExecutor.execute(AsyncTaskExecutor.TaskType.ImageDecoding, new Runnable() {
            @Override
            public void run() {
                try {
                    // Same loader call as the synchronous getBitmap, but on the executor thread.
                    final BitmapResult mipmapBitmap = iconLoadController.getIconLoader(iconUri).loadIcon(iconUri, width, height, extraData);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadingComplete(mipmapBitmap);
                        }
                    });
                } catch (final Throwable thr) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadingFailed(thr);
                        }
                    });
                }
            }
        });
    }

    /**
     * Handles only the "res" scheme, taking the package from the first path segment and the
     * resource name from the second. For example "res:/com.example.app/ic_launcher" gives segments
     * [com.example.app, ic_launcher]. Any other scheme returns null.
     */
    public Drawable getDrawableByUri(String iconUri) {
        Uri uri = Uri.parse(iconUri);
        Drawable drawable = null;
        if (uri.getScheme().equals("res")) {
            List<String> paths = uri.getPathSegments();
            String packageName = paths.get(0);
            String resName = paths.get(1);

            drawable = LauncherUtils.getResourceDrawable(context.getApplicationContext(), packageName, resName);
        }

        return drawable;
    }

    public Bitmap getThumbnail(String iconUri) throws IOException {
        return getThumbnail(iconUri, null);
    }

    /**
     * Delegates to the chosen loader's loadBitmap; any IOException it raises passes straight to
     * the caller.
     */
    public Bitmap getThumbnail(String iconUri, Object extraData) throws IOException {
        return iconLoadController.getIconLoader(iconUri).loadBitmap(iconUri, extraData);
    }

    /**
     * Rows stored without a container have "" as their container name, so null counts those.
     */
    public int getImageDataCount(String containerName) {
        // Scans every row returned by findAll, so the cost grows with the whole table, not with
        // one container.
        int count = 0;
        for (ImageData imageData : imageDataDao.findAll().values()) {
            if (imageData.getContainerName().equals(containerName == null ? "" : containerName))
                count++;
        }
        return count;
    }

    /**
     * The query is removed first because the add and update methods store rows under query-free
     * URIs.
     */
    public ImageData getImageData(String iconUri) {
        iconUri = stripQuery(iconUri);
        return imageDataDao.findByUri(iconUri);
    }

    public Point getImageIntrinsicSize(String iconUri) {
        return getImageIntrinsicSize(iconUri, null);
    }

    /**
     * Any failure, including an unknown URI, is printed and turned into a null result, so callers
     * must check for null.
     */
    public Point getImageIntrinsicSize(String iconUri, Object extraData) {
        try {
            return iconLoadController.getIconLoader(iconUri).getIconSize(iconUri, extraData);
        } catch (Throwable thr) {
            thr.printStackTrace();
            return null;
        }
    }

    /**
     * Ignores the drawable and always reports 144 by 144.
     */
    public Point getDecoredImageIntrinsicSize(Drawable drawable) {
        return new Point(144, 144);
    }

    /**
     * Looks the URI up exactly as given, without stripQuery. The row is deleted before any file;
     * if that fails, nothing else happens and false is returned.
     */
    public boolean deleteIcon(String iconUri) {
        ImageData imageData = imageDataDao.findByUri(iconUri);
        if (imageData == null)
            return false;

        String type = imageData.getType();
        boolean result = imageDataDao.delete(iconUri);
        if (!result)
            return false;

        // Only preset and user types own their data and thumbnail files, so only these are removed
        // from disk; results of File.delete are ignored and true is still returned.
        if (type.equals(ImageUris.presetType) || type.equals(ImageUris.userType)) {
            String data = imageData.getData();
            if (data != null) {
                File file = new File(data);
                file.delete();
            }

            String thumb = imageData.getThumb();
            if (thumb != null) {
                File file = new File(thumb);
                file.delete();
            }
        }

        return true;
    }

    /**
     * Does nothing.
     */
    public void requestFreeMemory() {

    }

    public String stripQuery(String uriString) {
        Uri uri = Uri.parse(uriString);
        uri = uri.buildUpon().clearQuery().build();
        return uri.toString();
    }

    /**
     * Reads the header through IconReader for size, dpi and type, then adds a "myicon" row. Any
     * IOException, including FileNotFoundException, is printed and gives null with no row added.
     */
    public ImageData addNewMyIconData(String iconUri, File file) {
        ImageData imageData = new ImageData();
        imageData.setUri(stripQuery(iconUri));
        imageData.setData(file.getAbsolutePath());

        try {
            // The first reader is closed right after its header is read, so the fallback below
            // must open a second one.
            IconReader myiconFis = getMyIconFileInputStream(iconUri, file);
            IconHeader myiconDescriptor = myiconFis.header;
            myiconFis.close();

            int width = myiconDescriptor.width;
            int height = myiconDescriptor.height;

            // A header with no valid size falls back to a bounds-only decode, which fills outWidth
            // and outHeight without allocating pixels; if the data cannot be decoded,
            // BitmapFactory leaves both at -1.
            if (width <= 0 || height <= 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                IconReader boundsFis = getMyIconFileInputStream(iconUri, file);
                try {
                    BitmapFactory.decodeStream(boundsFis, null, options);
                } finally {
                    boundsFis.close();
                }

                width = options.outWidth;
                height = options.outHeight;
            }

            imageData.setWidth(width);
            imageData.setHeight(height);
            imageData.setDpi(myiconDescriptor.dpi);
            // The header's type value is stored as its decimal string.
            imageData.setType(String.valueOf(myiconDescriptor.type));
            imageData.setContentType("myicon");
            imageData.setDateUpdated(System.currentTimeMillis());

            imageDataDao.add(imageData);

            return imageData;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Changes the caller's object in place: the URI loses its query and the update time is set
     * before adding.
     */
    public void addNewMyIconData(ImageData imageData) {
        String iconUri = stripQuery(imageData.getUri());
        imageData.setUri(iconUri);
        imageData.setDateUpdated(System.currentTimeMillis());

        imageDataDao.add(imageData);
    }

    /**
     * Same normalizing as addNewMyIconData, but updates an existing row.
     */
    public void updateMyIconData(ImageData imageData) {
        String iconUri = stripQuery(imageData.getUri());
        imageData.setUri(iconUri);
        imageData.setDateUpdated(System.currentTimeMillis());

        imageDataDao.update(imageData);
    }

    /**
     * Only the file's bounds are decoded, to record its size. If the file cannot be opened, the
     * object is still returned but without width or height, and no row is added.
     */
    public ImageData addLocalMyIconDataFromFile(String iconUri, File file, String type) {
        ImageData imageData = new ImageData();
        imageData.setUri(stripQuery(iconUri));
        imageData.setData(file.getAbsolutePath());

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(fis, null, options);
            } finally {
                // A failure to close is only printed, so the bounds already decoded are still
                // used.
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            int width = options.outWidth;
            int height = options.outHeight;

            imageData.setWidth(width);
            imageData.setHeight(height);
            // The device dpi is recorded, not a value read from the file.
            imageData.setDpi(densityDpi);
            imageData.setType(type);
            imageData.setContentType("image");
            imageData.setContainerName(null);
            imageData.setDateUpdated(System.currentTimeMillis());

            imageDataDao.add(imageData);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return imageData;
    }

    public Uri addLocalMyIconFromBitmap(String type, Bitmap bitmap) throws IOException {
        return addLocalMyIconFromBitmap(type, bitmap, null);
    }

    /**
     * Order matters: URI, image file, encoded image, thumbnail file, thumbnail, and only then the
     * row. If either encoding fails, no row is added, yet the URI is still returned whenever
     * nothing throws, so a row exists for it only when both files were written.
     */
    public Uri addLocalMyIconFromBitmap(String type, Bitmap bitmap, String containerName) throws IOException {
        Uri uri = createNewLocalIconUri();

        File imageFile = createNewLocalIconFile();
        FileHandler.makeDirectoryOnFilename(imageFile);

        // Only user-type images may become JPEG; thumbnails below are always written as PNG
        // because false is passed.
        boolean allowJpegEncoding = type.equals(ImageUris.userType);

        if (SaveBitmapToFile.saveBitmapToFile(context, imageFile, bitmap, allowJpegEncoding)) {
            File thumbnailFile = createNewLocalIconThumbFile();
            FileHandler.makeDirectoryOnFilename(thumbnailFile);
            Bitmap thumbnailBitmap = createThumbnailBitmap(bitmap, type);
            if (thumbnailBitmap != null && SaveBitmapToFile.saveBitmapToFile(context, thumbnailFile, thumbnailBitmap, false)) {
                ImageData imageData = new ImageData();

                imageData.setUri(uri.toString());
                imageData.setWidth(bitmap.getWidth());
                imageData.setHeight(bitmap.getHeight());
                imageData.setType(type);
                imageData.setData(imageFile.getAbsolutePath());
                imageData.setContainerName(containerName);
                imageData.setDpi(densityDpi);
                imageData.setContentType("image");
                imageData.setThumb(thumbnailFile.getAbsolutePath());
                imageData.setDateUpdated(System.currentTimeMillis());

                imageDataDao.add(imageData);
            }
        }

        return uri;
    }

    /**
     * Decodes the whole image through MediaStore without any orientation correction, unlike the
     * media-store variant below.
     */
    public Uri addLocalMyIconByFileUri(String type, Uri fileUri) throws IOException {
        ContentResolver cr = context.getContentResolver();
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, fileUri);
        return addLocalMyIconFromBitmap(type, bitmap);
    }

    public Uri addLocalMyIconByMediaStoreUri(String type, Uri mediaStoreUri) throws IOException {
        return addLocalMyIconByMediaStoreUri(type, mediaStoreUri, null);
    }

    /**
     * Reads the file path and orientation from the first cursor row only. Returns null when there
     * is no row, no path, or the file does not decode; otherwise orientation 0 is used if the
     * column yields none.
     */
    public Uri addLocalMyIconByMediaStoreUri(String type, Uri mediaStoreUri, String containerName) throws IOException {
        String imageFilePath = null;
        int orientation = 0;

        String[] projection = new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(mediaStoreUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                imageFilePath = cursor.getString(0);
                orientation = cursor.getInt(1);
            }
            cursor.close();
        }

        if (imageFilePath == null)
            return null;

        File imageFile = new File(imageFilePath);

        Bitmap bitmap = BitmapUtils.getBitmap(imageFile, orientation);
        if (bitmap == null)
            return null;

        return addLocalMyIconFromBitmap(type, bitmap, containerName);
    }

    /**
     * Opens the file with the key for its own header version (see
     * app.fenrevio.icons.IconManager.openIconReader). The id taken from the URI must parse as a
     * long, or Long.valueOf throws. The caller owns the returned stream and must close it.
     */
    private static IconReader getMyIconFileInputStream(String iconUri, File file) throws IOException {
        return app.fenrevio.icons.IconManager.openIconReader(IconUtils.getFirstSegmentOf(iconUri), file);
    }

    /**
     * -1 means not yet computed; the area is worked out on first use and then kept.
     */
    private int panelBgThumbnailMaxArea = -1;

    private Bitmap createThumbnailBitmap(Bitmap bitmap, String type) {
        if (panelBgThumbnailMaxArea == -1) {
            Resources r = context.getResources();
            DisplayMetrics dm = r.getDisplayMetrics();

            // A quarter of the screen width squared, e.g. 1080 pixels wide gives 270 and an area
            // of 72900.
            int panelBgThumbnailMaxSize = dm.widthPixels / 4;
            panelBgThumbnailMaxArea = panelBgThumbnailMaxSize * panelBgThumbnailMaxSize;
        }

        // User-type images get the screen-based cap; all others get the fixed 16384.
        int maxArea = TextUtils.equals(type, ImageUris.userType) ? panelBgThumbnailMaxArea : THUMBNAIL_MAX_AREA;
        return BitmapUtils.createScaledOrRotatedBitmap(bitmap, 0, maxArea);
    }

    /**
     * Static, so it uses no manager state; the context serves only for the cache directory used
     * when sizing test encodings.
     */
    public static class SaveBitmapToFile {
        /**
         * PNG is the default. With JPEG allowed, a bitmap is JPEG only if every pixel is opaque
         * and the JPEG test encoding is no larger than the PNG one; for example PNG 40000 bytes
         * against JPEG 25000 gives JPEG, and a tie also gives JPEG. I/O failures are logged and
         * return false.
         */
        public static boolean saveBitmapToFile(Context context, File file, Bitmap bitmap, boolean allowJpegEncoding) {
            try {
                boolean usePngEncoding = true;
                if (allowJpegEncoding) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    // One row of pixels is read at a time, so the buffer holds w ints rather than
                    // the whole image.
                    int[] pixels = new int[w];

                    usePngEncoding = false;

                    // Any non-opaque pixel forces PNG
                    for (int y = 0; y < h; y++) {
                        bitmap.getPixels(pixels, 0, w, 0, y, w, 1);
                        for (int x = 0; x < w; x++) {
                            // The unsigned shift keeps only the top byte, e.g. 0x80FFFFFF gives
                            // alpha 128, which forces PNG.
                            int alpha = pixels[x] >>> 24;
                            if (alpha != 255) {
                                usePngEncoding = true;
                                break;
                            }
                        }
                        // Leaves the row loop as soon as one non-opaque pixel is found.
                        if (usePngEncoding)
                            break;
                    }

                    if (!usePngEncoding) {
                        // Both formats are fully encoded to disk only to compare their sizes,
                        // which makes saving an opaque user image cost two extra encodes.
                        long pngEncodedSize = getEncodedSize(context, bitmap, CompressFormat.PNG);
                        long jpegEncodedSize = getEncodedSize(context, bitmap, CompressFormat.JPEG);
                        if (jpegEncodedSize > pngEncodedSize)
                            usePngEncoding = true;
                    }
                }

                encodeBitmap(bitmap, file, usePngEncoding ? CompressFormat.PNG : CompressFormat.JPEG);
                return true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.toString());
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
            return false;
        }

        /**
         * Writes to "encoding_test" in the cache directory, measures its length, then deletes it.
         */
        public static long getEncodedSize(Context context, Bitmap bitmap, CompressFormat format) throws IOException {
            File file = new File(context.getCacheDir(), "encoding_test");
            encodeBitmap(bitmap, file, format);
            long size = file.length();
            file.delete();
            return size;
        }

        public static void encodeBitmap(Bitmap bitmap, File file, CompressFormat format) throws IOException {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 90 applies to JPEG; Bitmap.compress ignores quality for PNG.
            bitmap.compress(format, 90, fos);
            fos.close();
        }
    }

}
