/*
 * Stores user and preset images under the app's files directory and records each as an ImageData
 * row through the DAO, keyed by a freshly generated URI. importImage resolves a MediaStore item to
 * a file path. For gif, png and webp paths it writes a still first frame, a thumbnail and an
 * animated copy. Any other path, or a failure there, falls back to saveBitmapAsImage. The file
 * factories are synchronized on the instance and pick random UUID names until one is free, and the
 * URI factories loop until the DAO has no row for the candidate. Reads go through the
 * IconLoaderRegistry, and ImageEncoder picks PNG or JPEG for each write.
 */
package app.fenrevio.icons;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.animation.AnimatedImageLoader;
import app.animation.ImageFileUtils;
import app.data.CookieStore;
import iconfile.IconHeader;
import iconfile.IconReader;
import app.keys.KeyBuilder;
import app.algorithms.Algorithm;
import logging.ErrorLogger;
import ads.banner.MiscUtils;
import app.cache.SystemUtil;
import app.effect.FileUtils2;

import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedImage;
import com.quabevik.aqua.launcher.app.iconloader.HttpIconErrorHandler;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderRegistry;
import com.quabevik.aqua.launcher.app.iconloader.IconStyleErrorHandler;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorHandler;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.common.ui.imagecrop.BitmapResizingUtils;
import com.quabevik.common.util.BitmapUtils;
import com.quabevik.common.util.TimberLog;
import com.quabevik.common.util.file.FileUtils;

import kotlinx.coroutines.c0_2;
import lombok.SneakyThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IconManager {
    /**
     * Index of the package segment in a "res" URI path; the resource name is at START + 1.
     */
    private static final int START = 0;

    public c0_2 analyticsReporter = new c0_2();
    public Context context;
    public ImageDataDao dao;
    public Handler mainHandler;
    /**
     * Screen density read once at construction. It is stamped on rows written by importImage,
     * buildImageData and saveBitmapAsImage, while createMyIconData uses the icon header's dpi
     * instead.
     */
    public int dpi;
    public MyIconErrorHandler myIconErrorHandler;
    public HttpIconErrorHandler httpErrorHandler;
    public IconLoaderRegistry iconLoader;
    public IconStyleErrorHandler styleErrorHandler;

    /**
     * Root of all image storage, resolved through the application singleton on every call, so the
     * application must already be initialized.
     */
    public static File getMyIconsDir() {
        return new File(LauncherApplication.getInstance2().getApplicationContext().getFilesDir(), "MyIcons");
    }

    public static File getMyIconDir() {
        return new File(getMyIconsDir(), "myicon");
    }

    public static File getAnimatedMyIconDir() {
        return new File(getMyIconsDir(), "animatedmyicon");
    }

    /**
     * Unlike the other directory getters, this one creates the directory when it is absent.
     */
    public static File getLockscreenDir() {
        File dir = new File(getMyIconsDir(), "lockscreen");
        if(!dir.exists())
            dir.mkdirs();
        return dir;
    }


    public IconManager(Context context) {
        this.context = context;
        this.dao = LauncherApplication.getInstance2().getImageDataDao();
        // Bound to the main looper so loadResourceIcon delivers its callbacks on the UI thread
        // whatever thread calls it.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.dpi = context.getResources().getDisplayMetrics().densityDpi;
        this.myIconErrorHandler = new MyIconErrorHandler(context);
        this.httpErrorHandler = new HttpIconErrorHandler(context);
        this.iconLoader = new IconLoaderRegistry(context);
        this.styleErrorHandler = new IconStyleErrorHandler(context);
    }

    /**
     * Drops the query so lookups match stored keys: "myicon:/a/b?v=3" becomes "myicon:/a/b". A
     * null or empty input returns null.
     */
    public String normalizeUri(String uri) {
        if(TextUtils.isEmpty(uri))
            return null;
        return Uri.parse(uri).buildUpon().clearQuery().build().toString();
    }

    /**
     * Returns the animated URI when the animated path runs without throwing, otherwise the
     * still-image URI from saveBitmapAsImage. It returns null when MediaStore gives no path or no
     * bitmap can be decoded.
     */
    public Uri importImage(String userType, Uri contentUri, String screenUrl) throws IOException {
        String[] columns = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
        // Only the first row is read; a null cursor or an empty result leaves filePath null, and
        // the method returns null.
        Cursor cursor = context.getContentResolver().query(contentUri, columns, null, null, null);
        String filePath = null;
        int orientation = 0;
        if(cursor != null) {
            if(cursor.moveToNext()) {
                filePath = cursor.getString(0);
                orientation = cursor.getInt(1);
            }
            cursor.close();
        }

        if(filePath == null) {
            return null;
        }

        File tempFile = new File(filePath);
        Uri imageUri = null;
        String absolutePath = tempFile.getAbsolutePath();
        // Plain suffix test with no dot, so any path whose text ends in these letters takes this
        // branch.
        if(absolutePath.endsWith("gif") || absolutePath.endsWith("png") || absolutePath.endsWith("webp")) {
            final Uri animatedImageUri = newAnimatedUri();
            final Uri stillImageUri = newImageUri();
            final File imageFile = createImageFile();
            // Created outside the try, so an IOException from this factory escapes to the caller
            // instead of reaching the fallback below.
            final File animatedImageFile = createAnimatedImageFile();
            try {
                AnimatedImage animatedImage = AnimatedImageLoader.loadAnimated(tempFile.getAbsolutePath());
                Bitmap bitmap = null;
                if(animatedImage != null)
                    bitmap = animatedImage.getFrame(0);

                // Without a screenUrl the source bytes are copied unchanged; with one, the loaded
                // image is rewritten through copyPngImage.
                if(screenUrl == null)
                    FileUtils.copyFile(tempFile, animatedImageFile);
                else
                    ImageFileUtils.copyPngImage(animatedImage, animatedImageFile);

                // A null frame from loadAnimated makes the encoder throw a non-IO exception. The
                // catch below turns that into the plain-bitmap fallback.
                if(ImageEncoder.saveBitmap(context, imageFile, bitmap, false)) {
                    File rmThumFile = createThumbFile();
                    FileUtils2.checkFile(rmThumFile);
                    Bitmap thumbBitmap = BitmapResizingUtils.resizeBitmap(bitmap, 0, 256 * 64);
                    // The row is added only when both the still image and the thumbnail were
                    // written.
                    if(!(thumbBitmap == null || !ImageEncoder.saveBitmap(context, rmThumFile, thumbBitmap, false))) {
                        ImageData imageData = new ImageData();
                        // The still URI goes in uri and the animated one in animatedUri, so
                        // findImageByUri and findImageByAnimatedUri both reach this row.
                        imageData.setUri(stillImageUri.toString());
                        imageData.setWidth(bitmap.getWidth());
                        imageData.setHeight(bitmap.getHeight());
                        imageData.setType(userType);
                        imageData.setData(imageFile.getAbsolutePath());
                        imageData.setContainerName(screenUrl);
                        imageData.setDpi(dpi);
                        imageData.setContentType("image");
                        imageData.setThumb(rmThumFile.getAbsolutePath());
                        imageData.setAnimatedUri(animatedImageUri.toString());
                        imageData.setAnimatedData(animatedImageFile.getAbsolutePath());
                        imageData.setDateUpdated(System.currentTimeMillis());
                        dao.add(imageData);
                    }
                }
                // Set even when no row was added above, as long as nothing threw.
                imageUri = animatedImageUri;
            }
            catch(Exception e) {
                imageUri = null;
            }
        }

        if(imageUri == null) {

            // Decodes the file with the MediaStore orientation; if that yields nothing, it retries
            // through the content resolver.
            Bitmap bitmap = BitmapUtils.getBitmap(tempFile, orientation);
            if(bitmap == null) {
                bitmap = BitmapUtils.getBitmap(context.getContentResolver(), contentUri, 0);
            }
            if(bitmap != null) {
                imageUri = saveBitmapAsImage(userType, "image", bitmap, screenUrl);
            }
        }
        return imageUri;
    }

    /**
     * Measures the file with a bounds-only decode, so no pixel memory is allocated. The row is
     * added even when the file is not a decodable image. An IOException is logged, and the
     * returned object has not been stored.
     */
    public ImageData buildImageData(String uri, File file, String type) {
        ImageData imageData = new ImageData();
        imageData.setUri(normalizeUri(uri));
        imageData.setData(file.getAbsolutePath());
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            imageData.setWidth(width);
            imageData.setHeight(height);
            imageData.setDpi(dpi);
            imageData.setType(type);
            imageData.setContentType("image");
            imageData.setContainerName(null);
            imageData.setDateUpdated(System.currentTimeMillis());
            dao.add(imageData);
            inputStream.close();
        } catch (IOException e) {
            ErrorLogger.logError(e);
        }
        return imageData;
    }

    /**
     * Presets are typed presetType with content type "presetResource". User images use "image".
     */
    public Uri addPresetResource(Bitmap bitmap) {
        return saveBitmapAsImage(ImageUris.presetType, "presetResource", bitmap, null);
    }

    public Uri addBitmap(String userType, Bitmap bitmap) throws IOException {
        return saveBitmapAsImage(userType, "image", bitmap, null);
    }

    /** Stores the bitmap as a user image and returns its URI. */
    public Uri toUri(Bitmap bitmap) {
        return saveBitmapAsImage(ImageUris.userType, "image", bitmap, null);
    }

    /**
     * The URI is returned even when a write fails and no row is added, so callers cannot tell from
     * the result alone whether it was stored.
     */
    public Uri saveBitmapAsImage(String userType, String contentType, Bitmap bmp, String screenUrl) {
        Uri imageUri = newImageUri();

        File imageFile = createImageFile();
        FileUtils2.checkFile(imageFile);
        // The alpha scan, which may choose JPEG, runs only for user-typed images outside designer
        // mode. Presets are always written as PNG.
        boolean checkAlpha = !AppWidgetHelper.getInstance(context).isDesigner() && userType.equals(ImageUris.userType);
        if(ImageEncoder.saveBitmap(context, imageFile, bmp, checkAlpha)) {

            File rmThumbFile = createThumbFile();
            FileUtils2.checkFile(rmThumbFile);
            // The thumbnail is the same full-size bitmap, and it is always PNG because
            // containsAlpha is false.
            if(ImageEncoder.saveBitmap(context, rmThumbFile, bmp, false)) {

                ImageData imageData = new ImageData();
                imageData.setUri(imageUri.toString());
                imageData.setWidth(bmp.getWidth());
                imageData.setHeight(bmp.getHeight());
                imageData.setType(userType);
                imageData.setData(imageFile.getAbsolutePath());
                imageData.setContainerName(screenUrl);
                imageData.setDpi(dpi);
                imageData.setContentType(contentType);
                imageData.setThumb(rmThumbFile.getAbsolutePath());
                imageData.setDateUpdated(System.currentTimeMillis());
                dao.add(imageData);
            }
        }

        return imageUri;
    }

    /**
     * The first path segment of uri is the numeric id for openIconReader, and Long.valueOf rejects
     * anything else. IO failures are logged and give null. The type and dpi come from the icon
     * header, not from the caller.
     */
    public ImageData createMyIconData(String uri, File file) {
        ImageData imageData = new ImageData();
        imageData.setUri(normalizeUri(uri));
        imageData.setData(file.getAbsolutePath());

        try {
            final String segment = IconUtils.getFirstSegmentOf(uri);
            IconReader iconReader = openIconReader(segment, file);
            final IconHeader header = iconReader.header;
            // The reader is closed right after its header is read; the file is opened again only
            // if the dimensions must be decoded.
            iconReader.close();

            int width = header.width;
            int height = header.height;

            // A header with a zero or negative size is backed by decoding the bounds of the image
            // data read through a fresh reader.
            if(width <= 0 || height <= 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                FilterInputStream inputStream = openIconReader(segment, file);
                BitmapFactory.decodeStream(inputStream, null, opts);
                width = opts.outWidth;
                height = opts.outHeight;
                inputStream.close();
            }

            imageData.setWidth(width);
            imageData.setHeight(height);
            imageData.setDpi(header.dpi);
            imageData.setType(String.valueOf(header.type));
            imageData.setContentType("myicon");
            imageData.setDateUpdated(System.currentTimeMillis());

            dao.add(imageData);
            return imageData;
        }
        catch(FileNotFoundException e) {
            ErrorLogger.logError(e);
        }
        catch(IOException e) {
            ErrorLogger.logError(e);
        }

        return null;
    }


    /**
     * Loads through the registry and writes PNG at quality 100. Any exception is logged, and a
     * partly written destFile may remain.
     */
    public void saveImageTo(Uri contentUri, File destFile) {
        try {
            Bitmap bmp = loadIconResult(contentUri.toString()).bitmap;
            FileOutputStream out = new FileOutputStream(destFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

        } catch (Exception e) {
            ErrorLogger.logError(e);

        }
    }

    /**
     * The name is "local" for image URIs and otherwise the first path segment. Every file already
     * in the lockscreen directory is deleted first. The returned file is not created here.
     */
    public File prepareLockscreenFile(Uri uri) {
        String groupId = null;
        if(IconUtils.isImageUri(uri))
            groupId = "local";
        else
            groupId = uri.getPathSegments().get(0);

        File lockScreenDir = getLockscreenDir();
        File file = new File(lockScreenDir, groupId);
        File[] files = lockScreenDir.listFiles();
        if(files != null) {
            for(File f : files)
                f.delete();
        }

        return file;
    }

    /**
     * Draws UUID names until one does not exist; ext is appended directly, as in "<uuid>_thumb".
     * The file is not created, and the synchronized callers close the gap with createNewFile.
     */
    public final File createUniqueFile(final File dir, final String ext) {
        File file = null;

        while(true) {
            String name = UUID.randomUUID().toString();
            if(ext != null)
                name = MiscUtils.concat(name, ext);
            file = new File(dir, name);
            if(!file.exists())
                break;
        }
        return file;
    }

    /**
     * Uses mkdir, so the MyIcons parent must already exist. Returns null when createNewFile
     * reports the name is taken.
     */
    public synchronized File createAnimatedImageFile() throws IOException {
        File dir = new File(getMyIconsDir(), "animatedimage");
        if (!dir.exists()) {
            dir.mkdir();
        }

        File file = createUniqueFile(dir, null);
        if (file.createNewFile())
            return file;
        return null;
    }

    /**
     * Appends a random UUID segment to the "animatedimage" base and retries while the DAO already
     * has a row with that animated URI.
     */
    public Uri newAnimatedUri() {
        Uri uri = null;
        do {
            uri = ImageUris.animatedImageUri.buildUpon().appendPath(UUID.randomUUID().toString()).build();
        } while(dao.findByAnimatedUri(uri.toString()) != null);
        return uri;
    }

    /**
     * Lombok's SneakyThrows rethrows the IOException from createNewFile without declaring it.
     */
    @SneakyThrows
    public synchronized File createImageFile() {
        File dir = new File(getMyIconsDir(), "image");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File file = createUniqueFile(dir, null);
        if(file.createNewFile()) {
            return file;
        }
        return null;
    }

    /**
     * Thumbnails share the "image" directory with full images and differ only by the "_thumb"
     * suffix.
     */
    @SneakyThrows
    public synchronized File createThumbFile() {
        File dir = new File(getMyIconsDir(), "image");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File file = createUniqueFile(dir, "_thumb");
        if(file.createNewFile()) {
            return file;
        }
        return null;
    }

    public Uri newImageUri() {
        Uri uri = null;
        do {
            uri = ImageUris.imageUri.buildUpon().appendPath(UUID.randomUUID().toString()).build();
        } while(dao.findByUri(uri.toString()) != null);
        return uri;
    }


    /**
     * MyIcon thumbnails live in the myicon directory. Returns null if the chosen name was taken
     * between the check and the create.
     */
    public synchronized File createMyIconThumbFile() throws IOException {
        File tempDir = getMyIconDir();
        if(!tempDir.exists())
            tempDir.mkdirs();

        File tempFile = createUniqueFile(tempDir, "_thumb");
        if (tempFile.createNewFile())
            return tempFile;
        return null;
    }

    /**
     * The registry picks a loader by URI, and the -1, -1, null arguments are passed through as
     * they stand.
     */
    public IconLoaderBase.BitmapResult loadIconResult(String uri) throws IOException {
        return iconLoader.getLoader(uri).loadIcon(uri, -1, -1, null);
    }

    /** Loads a "res" icon through its loader; the result or the error goes to callback on the main thread. */
    public void loadResourceIcon(Uri uri, LoadCallback callback) {
        try {
            IconLoaderBase.BitmapResult result = loadIconResult(uri.toString());
            mainHandler.post(() -> callback.onSuccess(result));
        } catch (Throwable t) {
            mainHandler.post(() -> callback.onError(t));
        }
    }

    /**
     * The URI must have a scheme, and a "res" URI needs at least two path segments. Any other
     * scheme returns null.
     */
    public Drawable loadResourceDrawable(String uri) {
        Uri uri2 = Uri.parse(uri);
        if(uri2.getScheme().equals("res")) {
            List<String> pathSegments = uri2.getPathSegments();
            String packageName = pathSegments.get(START);
            String resName = pathSegments.get(START + 1);
            return SystemUtil.loadDrawable(context.getApplicationContext(), packageName, resName);
        }
        return null;
    }

    public ImageData findImageByUri(String uri) {
        uri = normalizeUri(uri);
        return dao.findByUri(uri);
    }

    public ImageData findImageByAnimatedUri(String animatedUri) {
        animatedUri = normalizeUri(animatedUri);
        return dao.findByAnimatedUri(animatedUri);
    }

    public Bitmap loadBitmap(String uri) throws IOException {
        return iconLoader.getLoader(uri).loadBitmap(uri, null);
    }

    @SneakyThrows
    public void updateThumbnail(ImageData imageData, String thumbUri) {
        String uri = normalizeUri(imageData.getUri());
        // remember the source path of the thumbnail for this image id
        CookieStore cookieStore = new CookieStore(context);
        // Read-modify-write of the whole map; the write replaces everything stored.
        Map map = cookieStore.read();
        map.put(uri, thumbUri);
        cookieStore.write(map);

        File thumbFile = createMyIconThumbFile();
        FileUtils2.checkFile(thumbFile);
        Bitmap bmp = loadIconResult(thumbUri).bitmap;
        FileOutputStream out = new FileOutputStream(thumbFile);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

        out.close();

        // Saves the normalized URI back, so a row stored with a query is rekeyed without it.
        imageData.setUri(uri);
        imageData.setThumb(thumbFile.getAbsolutePath());

        dao.update(imageData);
    }

    /**
     * First opens with the version-2 key. If the header reports another version, the file is
     * reopened from the start with that version's key. id must parse as a long. The caller must
     * close the returned reader.
     */
    public static IconReader openIconReader(String id, File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        Algorithm.Result iconKey = KeyBuilder.getInstance().hashKey(2, Long.valueOf(id), null);
        IconReader iconReader = new IconReader(inputStream, iconKey);
        final IconHeader header = iconReader.header;
        if(header.version != 2) {
            iconReader.close();
            inputStream = new FileInputStream(file);
            iconKey = KeyBuilder.getInstance().hashKey(header.version, Long.valueOf(id), null);
            iconReader = new IconReader(inputStream, iconKey);
        }

        return iconReader;
    }


    public static class ImageEncoder {
        /**
         * 파라미터로 넘어온 파일을 비트맵에서 적절한 포맷으로 저장합니다.
         * {@link CompressFormat#PNG}로 저장되는 경우, 투명 영역이 있기 때문에,
         * 각 포맷으로 계산을 하기 전에 투명영역의 유무를 확인한다.
         */
        public static boolean saveBitmap(Context context, File file, Bitmap bm, boolean containsAlpha) {
            try {
                // With containsAlpha false the scan is skipped and PNG is always used.
                boolean usePng = true;
                if(containsAlpha) {
                    int w = bm.getWidth();
                    int h = bm.getHeight();
                    int pixels[] = new int[w];
                    usePng = false;

                    // Scans one row at a time into a one-row buffer and stops at the first pixel
                    // whose alpha is not 255, which forces PNG.
                    for(int y = 0; y < h; ++y) {
                        bm.getPixels(pixels, 0, w, 0, y, w, 1);
                        boolean stop = false;
                        for(int x = 0; x < w; ++x) {
                            if(Color.alpha(pixels[x]) != 255) {
                                usePng = true;
                                stop = true;
                                break;
                            }
                        }

                        if(stop)
                            break;
                    }
                    // Fully opaque bitmaps are encoded both ways, and the smaller file wins.
                    if((usePng) != true) {
                        final long pngSize = getEncodedSize(context, bm, CompressFormat.PNG);
                        final long jpegSize = getEncodedSize(context, bm, CompressFormat.JPEG);

                        ErrorLogger.tag("IconManager").d("pngSize  : " + (pngSize / 1024) + "Kbytes, jpegSize : " + (jpegSize / 1024) + "Kbytes");

                        // For example, PNG 40 KB and JPEG 25 KB chooses JPEG. On equal sizes JPEG
                        // is chosen, because the comparison is strict.
                        usePng = jpegSize > pngSize;
                    }
                }
                CompressFormat fmt = usePng ? CompressFormat.PNG : CompressFormat.JPEG;

                FileOutputStream out = new FileOutputStream(file);
                bm.compress(fmt, 100, out);

                out.close();
                return true;
            }
            catch(FileNotFoundException e) {
                TimberLog.e("IconManager", e.toString());
            }
            catch(IOException e) {
                TimberLog.e("IconManager", e.toString());
            }
            return false;
        }

        /**
         * Encodes the whole bitmap to a fixed cache file only to read its length, then deletes the
         * file.
         */
        public static long getEncodedSize(Context context, Bitmap bm, CompressFormat fmt) throws IOException {
            File file = new File(context.getCacheDir(), "encoding_test");
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(fmt, 100, out);
            out.close();
            long size = file.length();
            file.delete();
            return size;
        }
    }

    /**
     * From loadResourceIcon, onSuccess receives an IconLoaderBase.BitmapResult, and onError
     * receives whatever was thrown.
     */
    public interface LoadCallback {
        public void onSuccess(Object icon);
        public void onError(Throwable t);
    }
}
