/*
 * Decodes icons directly from local files named by file URLs, after stripping any query string. A
 * missing file or an undecodable image yields null rather than an exception. The bitmap is
 * returned at full size whatever dimensions were requested.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import java.io.File;

public class FileIconLoader extends IconLoaderBase {

    public FileIconLoader(Context context) {
        super(context);
    }

    @Override
    public BitmapResult loadIcon(String url, int reqWidth, int reqHeight, Object extra) {
        Uri uri = Uri.parse(stripQuery(url));
        File f = new File(uri.getPath());
        if (!f.exists())
            return null;

        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        if (bitmap == null)
            return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        return new BitmapResult(bitmap, width, height);
    }

    @Override
    public Point getIconSize(String url, Object extra) {
        return null;
    }

    /**
     * Uses the same file lookup as loadIcon but returns the bitmap alone, or null when the file is
     * absent or cannot be decoded.
     */
    @Override
    public Bitmap loadBitmap(String url, Object extra) {
        Uri uri = Uri.parse(stripQuery(url));
        File f = new File(uri.getPath());
        if (!f.exists())
            return null;

        return BitmapFactory.decodeFile(f.getAbsolutePath());
    }
}
