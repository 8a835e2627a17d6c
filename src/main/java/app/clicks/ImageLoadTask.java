/*
 * Runs one of two background jobs, chosen by variant, with target and argument cast to the types
 * that job needs. Variant 0 loads a Bitmap for an image Uri. It reads the path, orientation and an
 * extra value from the content resolver, or falls back to the Uri path and its EXIF tag. It then
 * decodes from a web download, a content copy or the local file. Any other variant takes a segment
 * of a widget's bound Uri and asks the retryer's type resolver for a widget type, handing access
 * and I/O failures to the retryer.
 */
package app.clicks;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.quabevik.appwidget.imagecropper.LoadImageFromMediaStore;
import com.quabevik.common.util.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Callable;

import app.widget2.WidgetBindInfo;
import jp.co.weltalin.android.kisekae.appwidget.service.WidgetBindRetryer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import logging.ErrorLogger;

import org.springframework.web.client.ResourceAccessException;

public final class ImageLoadTask implements Callable {
    /**
     * Selects the branch of call(): 0 for image loading and every other value for widget type
     * lookup. The target and argument must match that branch, or the casts fail.
     */
    public final int variant;
    public final Object target;
    public final Object argument;

    public ImageLoadTask(Object target, Object argument, int variant) {
        this.variant = variant;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object call() throws LoadImageFromMediaStore.PicasaFileException, LoadImageFromMediaStore.WebFileException {
        switch (this.variant) {
            case 0:
                LoadImageFromMediaStore loadImageFromMediaStore = (LoadImageFromMediaStore) this.target;
                Uri uri = (Uri) this.argument;
                Intrinsics.checkNotNullParameter(loadImageFromMediaStore, "this$0");
                Intrinsics.checkNotNullParameter(uri, "$imageUri");
                // Columns are read by position: index 0 as the file path, 1 as orientation and 2
                // as the value passed to the callback's setFilePath, so the columns array must
                // list them in that order.
                Cursor query = loadImageFromMediaStore.context.getContentResolver().query(uri, loadImageFromMediaStore.columns, null, null, null);
                LoadImageFromMediaStore.CursorData cursorData;
                // The web download and the content copy both write this one file in the external
                // files directory, so each load replaces the previous one.
                String downloadFileName = "web_download_file";
                if (query != null) {
                    String filePath;
                    int orientation;
                    String extra;
                    // Only the first row is read. An empty cursor yields a null path and
                    // orientation 0, which later sends the load down the content-Uri branch.
                    if (query.moveToNext()) {
                        filePath = query.getString(0);
                        orientation = query.getInt(1);
                        extra = query.getString(2);
                        loadImageFromMediaStore.callback.setFilePath(extra);
                    } else {
                        orientation = 0;
                        filePath = null;
                        extra = null;
                    }
                    query.close();
                    cursorData = new LoadImageFromMediaStore.CursorData(filePath, orientation, extra);
                } else {
                    String path = uri.getPath();
                    int orientation;
                    if (path != null) {
                        try {
                            // EXIF orientation tag to rotation in degrees
                            int attributeInt = new ExifInterface(path).getAttributeInt("Orientation", 1);
                            // For example, tag 6 gives 90 and tag 8 gives 270, while the default 1
                            // and any unlisted tag give 0.
                            orientation = attributeInt != 3 ? attributeInt != 6 ? attributeInt != 8 ? 0 : 270 : 90 : 180;
                        } catch (IOException e) {
                            ErrorLogger.logException(e);
                            orientation = 0;
                        }
                    } else {
                        orientation = 0;
                    }
                    cursorData = new LoadImageFromMediaStore.CursorData(path, orientation, null);
                }
                String imagePath = cursorData.filePath;
                Bitmap bitmap;
                // The match is case-sensitive, so only paths starting with lowercase "http" take
                // the download branch.
                if (imagePath != null && StringsKt.startsWith(imagePath, "http", false)) {
                    try {
                        URL url = new URL(cursorData.filePath);
                        File file = new File(loadImageFromMediaStore.context.getExternalFilesDir(null), downloadFileName);
                        loadImageFromMediaStore.callback.downloadImage(url, file);
                        bitmap = loadImageFromMediaStore.callback.decodeBitmap(file, cursorData.orientation);
                    } catch (Exception e) {
                        throw new LoadImageFromMediaStore.WebFileException(e);
                    }
                } else if (imagePath == null) {
                    try {
                        // The Uri is tried directly first. Only a null Bitmap triggers copying the
                        // content into the shared file and decoding it with the orientation.
                        bitmap = BitmapUtils.getBitmap(loadImageFromMediaStore.context.getContentResolver(), uri, 0);
                        if (bitmap == null) {
                            File file2 = new File(loadImageFromMediaStore.context.getExternalFilesDir(null), downloadFileName);
                            loadImageFromMediaStore.callback.copyFromContentUri(uri, file2);
                            bitmap = loadImageFromMediaStore.callback.decodeBitmap(file2, cursorData.orientation);
                        }
                    } catch (Exception e) {
                        throw new LoadImageFromMediaStore.PicasaFileException(e);
                    }
                } else {
                    // A local path decodes the Uri first and falls back to the file itself.
                    // Exceptions in this branch are not wrapped.
                    bitmap = BitmapUtils.getBitmap(loadImageFromMediaStore.context.getContentResolver(), uri, 0);
                    if (bitmap == null) {
                        bitmap = loadImageFromMediaStore.callback.decodeBitmap(new File(cursorData.filePath), cursorData.orientation);
                    }
                }
                return bitmap;
            default:
                WidgetBindInfo widgetBindInfo = (WidgetBindInfo) this.target;
                WidgetBindRetryer widgetBindRetryer = (WidgetBindRetryer) this.argument;
                Intrinsics.checkNotNullParameter(widgetBindInfo, "$widgetBindInfo");
                Intrinsics.checkNotNullParameter(widgetBindRetryer, "this$0");
                String result = null;
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    String widgetUri = widgetBindInfo.uri;
                    if (widgetUri != null) {
                        // For a Uri such as "a/b/c" the segment is "b". A leading slash, as in
                        // "/b", gives an empty first element and still picks "b".
                        String segment = StringsKt.split(widgetUri, new String[]{"/"}, false, 0).get(1);
                        if (segment != null) {
                            result = widgetBindRetryer.typeResolver.getWidgetType(segment);
                        }
                    }
                } catch (ResourceAccessException e) {
                    widgetBindRetryer.retry(e);
                } catch (IOException e) {
                    widgetBindRetryer.retry(e);
                }
                return result;
        }
    }
}
