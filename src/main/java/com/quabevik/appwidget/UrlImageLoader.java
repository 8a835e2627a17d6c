/*
 * Loads the image for one URL through a file cache under the app's cache directory. getBitmap
 * decodes the cached file when it exists and is readable. Otherwise it deletes the file, trims the
 * cache directory, downloads the URL into the same path through the app widget data store's API,
 * and decodes again. It returns null if no decodable file results.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.quabevik.common.util.file.DefaultFileStorageTimPolicy;
import com.quabevik.common.util.file.FileStorageTrimmer;

import java.io.File;

public class UrlImageLoader {
	/**
	 * Subdirectory under the app cache directory; subclasses can substitute another through
	 * getCacheDirName.
	 */
	private static final String FENREVIO_SCREENSHOT_STORAGE_PATH = "url_image_cache";
	
	private Context context;
	private String thumbnailUrl;
	
	public UrlImageLoader(Context context, String thumbnailUrl) {
		this.context = context;
		this.thumbnailUrl = thumbnailUrl;
	}
	
	protected String getCacheDirName() {
		return FENREVIO_SCREENSHOT_STORAGE_PATH;
	}
	
	private FileStorageTrimmer getCacheStorageTrimmer() {
		return new FileStorageTrimmer(getCacheDir(), new DefaultFileStorageTimPolicy());
	}
	
	public Bitmap getBitmap() {
		Bitmap bitmap = null;

		File imageCacheFile = getCacheFile();
		if (imageCacheFile.exists() == true) {
			bitmap = decodeCachedFile(imageCacheFile);
		}
		
		// Reached when the file was missing or failed to decode; deleting first removes any
		// unreadable copy before the download replaces it.
		if (bitmap == null) {
			imageCacheFile.delete();
			getCacheStorageTrimmer().trimStorageIfNeeds();
			
			AppWidgetHelper.getInstance(context).getDataStore().getApi().downloadFile(Uri.parse(thumbnailUrl), imageCacheFile, null);

			if (imageCacheFile.exists() == true) {
				bitmap = decodeCachedFile(imageCacheFile);
			}
		}
		
		return bitmap;
	}
	
	private Bitmap decodeCachedFile(File scrFile) {
		Bitmap bitmap = BitmapFactory.decodeFile(scrFile.getAbsolutePath());
		return bitmap;
	}

	private File getCacheFile() {
		File dir = getCacheDir();
		String filename = getFileName(thumbnailUrl);
		File imageCacheFile = new File(dir, filename);
		return imageCacheFile;
	}
	
	/**
	 * Creates the directory when absent; both getCacheFile and the trimmer obtain it here.
	 */
	private File getCacheDir() {
		File cacheDir = new File(context.getCacheDir(), getCacheDirName());
		if (cacheDir.exists() == false) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * Keeps the text after the last slash, cut at a later question mark, then drops everything
	 * from the last dot. Example: .../img/thumb.png?v=2 gives thumb, so URLs ending in the same
	 * segment share one cache file.
	 */
	private static String getFileName(String url) {
		int lastSlashIndex = url.lastIndexOf("/");
		int lastQuestionMarkIndex = url.lastIndexOf("?");
		
		String fileName;
		if (lastQuestionMarkIndex > lastSlashIndex) {
			fileName = url.substring(lastSlashIndex + 1, lastQuestionMarkIndex);
		} else {
			fileName = url.substring(lastSlashIndex + 1);
		}
		
		if (fileName.contains(".") == true) {
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}

		return fileName;
	}
}
