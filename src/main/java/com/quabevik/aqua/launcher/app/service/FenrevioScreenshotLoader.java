/*
 * Loads a screenshot thumbnail for a URL, caching it as a file under the external cache directory.
 * A cached file that decodes is returned directly; otherwise the file is deleted, the cache
 * trimmed, and the thumbnail downloaded at the requested width into that file and decoded. Decoded
 * bitmaps wider than the desired width are scaled down to it.
 */
package com.quabevik.aqua.launcher.app.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.file.DefaultFileStorageTimPolicy;
import com.quabevik.common.util.file.FileStorageTrimmer;

import java.io.File;

public class FenrevioScreenshotLoader {
    
    private static final String FENREVIO_SCREENSHOT_STORAGE_PATH = "fenrevio_screen_shots_thumb";
    
    private Context context;
    private String thumbnailUrl;
    private String reqSizeParam;
    private int desireWidth;
    
    public FenrevioScreenshotLoader(String url, Context context, int width) {
        this.context = context;
        this.thumbnailUrl = url;
        this.desireWidth = width;
        // E.g. width 320 gives "w=320"; it is sent with the download and also forms part of the
        // cache file name.
        this.reqSizeParam = "w=" + desireWidth;
    }
    
    protected String getCacheDirName() {
        return FENREVIO_SCREENSHOT_STORAGE_PATH;
    }
    
    private FileStorageTrimmer getCacheStorageTrimmer() {
        return new FileStorageTrimmer(getScreenhotThumbDir(), new DefaultFileStorageTimPolicy());
    }
    
    public Bitmap getScreenshotBitmap() {
        Bitmap outBitmap = null;
        
        File screenshotFile = getScreenhotThumbFile();
        if (screenshotFile.exists()) {
            outBitmap = decodeScreenShotFile(screenshotFile);
        }
        
        // Covers both a missing file and one that fails to decode.
        if (outBitmap == null) { // no cache or invalid cached file
            // delete if invalid cache file
            screenshotFile.delete();
            
            // Trims the cache directory by the default policy before a new file is written into
            // it.
            getCacheStorageTrimmer().trimStorageIfNeeds();
            
            // downloading
            LauncherApplication.getInstance().getHomepackbuzzClient().getApi()
                    .downloadFenrevioThumbnailByUrl(thumbnailUrl, reqSizeParam, screenshotFile, null);
            
            // The download may not produce the file, and the result then stays null.
            if(screenshotFile.exists()) {
                outBitmap = decodeScreenShotFile(screenshotFile);
            }
        }
        
        return outBitmap;
    }
    
    private Bitmap decodeScreenShotFile(final File scrFile) {
        BitmapFactory.Options decodingOpts = new BitmapFactory.Options();
        // RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888.
        decodingOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        decodingOpts.inDither = true;

        Bitmap outBitmap = BitmapFactory.decodeFile(scrFile.getAbsolutePath(), decodingOpts);
        // A width of 0 turns off scaling, and images no wider than the target are kept as they
        // are.
        if (outBitmap != null && desireWidth != 0) {
            final int bWidth = outBitmap.getWidth();
            final int bHeight = outBitmap.getHeight();
            
            if (bWidth > desireWidth) {
                // E.g. a 1080 by 1920 image with target 360 has scale 0.3333 and becomes 360 by
                // 640.
                float scale = (float) desireWidth / bWidth;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(outBitmap, (int) (bWidth * scale), (int) (bHeight * scale), true);
                // createScaledBitmap can return the same instance, so the source is recycled only
                // when a new bitmap was made.
                if (scaledBitmap != null && scaledBitmap != outBitmap) {
                    outBitmap.recycle();
                    outBitmap = scaledBitmap;
                }
            }
        }
        
        return outBitmap;
    }
    
    private File getScreenhotThumbFile() {
        final File dir = getScreenhotThumbDir();
        // E.g. ".../shots/abc.jpg" at width 320 passes "…/abc.jpg?w=320", which yields "abc", and
        // the file is "abc_w320".
        final String filename = getFileName(thumbnailUrl + "?" + reqSizeParam) + "_w" + desireWidth;
        return new File(dir, filename);
    }
    
    private File getScreenhotThumbDir() {
        final File dir = new File(context.getExternalCacheDir(), getCacheDirName());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    
    /**
     * Takes the last path segment, cut at the last '?' when that follows the last '/', and drops
     * everything from the last '.' on.
     */
    private static String getFileName(String url) {
        final int slashIndex = url.lastIndexOf("/");
        final int qIndex = url.lastIndexOf("?");
        String fileName;
        if (qIndex > slashIndex) {
            fileName = url.substring(slashIndex + 1, qIndex);
        } else {
            fileName = url.substring(slashIndex + 1);
        }
        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName;
    }

}
