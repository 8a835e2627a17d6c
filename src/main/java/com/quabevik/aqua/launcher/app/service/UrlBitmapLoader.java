/*
 * Loads an image for a URL through a file cache in the app's external cache directory. It decodes
 * the cached file first. Only when that yields nothing does it delete the file, trim the cache and
 * download the image again. Decoded images use RGB_565 and are scaled to a fixed width when one is
 * given.
 */
package com.quabevik.aqua.launcher.app.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.file.DefaultFileStorageTimPolicy;
import com.quabevik.common.util.file.FileStorageTrimmer;

import java.io.File;

public class UrlBitmapLoader {

    private Context context;
    private String url;
    /**
     * Target width in pixels. A value of 0 or less leaves images at their own size; otherwise the
     * height is scaled by the same factor.
     */
    private final double desiredWidth;

    private static final String AUTHOR_PHOTO_STORAGE_PATH = "author_photo_storage_path";    

    public UrlBitmapLoader(String url, Context context) {
        this(url, context, 0);
    }
    
    public UrlBitmapLoader(String url, Context context, double desiredWidth) {
        this.context = context;
        this.url = url;
        this.desiredWidth = desiredWidth;
    }
    
    protected String getCacheDirName() {
        return AUTHOR_PHOTO_STORAGE_PATH;
    }

    private FileStorageTrimmer getCacheStorageTrimmer() {
    	return new FileStorageTrimmer(getThumbDir(), new DefaultFileStorageTimPolicy());
    }
    
    /**
     * Returns null when neither the cached file nor a fresh download decodes. A file that exists
     * but fails to decode is treated like a missing one and replaced.
     */
    public Bitmap getBitmap() {
        Bitmap outBitmap = null;
        
        File bitmapFile = getFile();
        if (bitmapFile.exists())
            outBitmap = decodeScreenShotFile(bitmapFile);

        if (outBitmap == null) {
            bitmapFile.delete();
            
            // Trimming runs before the download, so the cache is cut back under its policy before
            // a new file is added.
            getCacheStorageTrimmer().trimStorageIfNeeds();
            LauncherApplication.getInstance().getHomepackbuzzClient().getApi().downloadPhoto(this.url, bitmapFile, null);

            if (bitmapFile.exists()) {
                outBitmap = decodeScreenShotFile(bitmapFile);
            }
        }

        return outBitmap;
    }
    
    private Bitmap decodeScreenShotFile(File scrFile) {
        BitmapFactory.Options decodingOpts = new BitmapFactory.Options();
        decodingOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        decodingOpts.inDither = true;
        Bitmap outBitmap = BitmapFactory.decodeFile(scrFile.getAbsolutePath(), decodingOpts);

        if (outBitmap != null) {
        	float bitmapWidth = outBitmap.getWidth();
        	if (this.desiredWidth > 0) {
        		// Example: a 400x300 image with desiredWidth 200 gives a scale of 0.5 and a
        		// 200x150 result.
        		double scale = this.desiredWidth / outBitmap.getWidth();
	            Bitmap newBitmap = Bitmap
	            		.createScaledBitmap(outBitmap, (int) (bitmapWidth * scale), 
	            				(int) (outBitmap.getHeight() * scale), true);
	            // createScaledBitmap can return the source itself, so the source is recycled only
	            // when a distinct bitmap was made.
	            if (newBitmap != null && newBitmap != outBitmap) {
	                outBitmap.recycle();
	                outBitmap = newBitmap;
	            }
            }
        }

        return outBitmap;
    }

    private File getFile() {
        File dir = getThumbDir();
        
        String filename = getFileName(url);
        return new File(dir, filename);
    }
    
    private File getThumbDir() {
        File dir = new File(context.getExternalCacheDir(), getCacheDirName());
        if (!dir.exists())
            dir.mkdir();
        
        return dir;
    }

    /**
     * Example: ".../img/photo.jpg?size=2" keeps the text between the last slash and the later
     * question mark, "photo.jpg", then drops the extension to give "photo". A question mark before
     * the last slash is ignored.
     */
    private static String getFileName(String url) {
        int slash = url.lastIndexOf("/");
        int question = url.lastIndexOf("?");
        String fileName = null; 

        if (question > slash) {
            fileName = url.substring(slash + 1, question);

        } else {
            fileName = url.substring(slash + 1);
        }

        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }

        return fileName;
    }
}
