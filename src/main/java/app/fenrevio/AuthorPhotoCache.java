/*
 * Returns a Bitmap for one photo URL and keeps a file copy under the app cache directory, so later
 * calls can decode from disk. getPhoto derives a file name from the URL and decodes the cached
 * file if there is one. On a miss or a failed decode it deletes the file, trims the photo
 * directory, downloads the URL by HTTP GET into that file and decodes the result. The download
 * runs synchronously on the calling thread.
 */
package app.fenrevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressiveFileDownloadResponseExtractor;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.file.DefaultFileStorageTimPolicy;
import com.quabevik.common.util.file.FileStorageTrimmer;

import java.io.File;

import org.springframework.http.HttpMethod;

/**
 * 작가 프로필 사진 캐시를 관리
 */
public class AuthorPhotoCache {
	
	public Context context;
	public String url;

	public AuthorPhotoCache(String url, Context context) {
		this.context = context;
		this.url = url;
	}
	
	/**
	 * 작가 photo를 저장하는 공간
	 */
	public final File getPhotoCacheDir() {
		// This runs twice on a cache miss, and mkdir is only attempted when the directory is
		// absent.
		File photoCacheDir = new File(context.getCacheDir(), "author_photo_storage_path"); 
		if(!photoCacheDir.exists())
			photoCacheDir.mkdir();
		return photoCacheDir;
	}
	
	public final Bitmap decodeFile(File file) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha; dithering
		// smooths the reduced colour depth.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inDither = true;
		
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
		if(bitmap != null)
			bitmap.getWidth();
		return bitmap;
	}
	
	public Bitmap getPhoto() {
		File photoCacheDir = getPhotoCacheDir();
		String photoUrl = url;
		
		// For example, .../p/abc.jpg?s=2 has its query mark after the last slash, so photoId is
		// abc.jpg and then abc once the extension is cut. Without a query mark, lastIndexOf
		// returns -1, which is not greater, so the whole last segment is used.
		int lastSlashIndex = photoUrl.lastIndexOf("/");
		int queryMarkIndex = photoUrl.lastIndexOf("?");
		String photoId = "";
		if(queryMarkIndex > lastSlashIndex)
			photoId = photoUrl.substring(lastSlashIndex+1, queryMarkIndex);
		else
			photoId = photoUrl.substring(lastSlashIndex+1);
		
		if(photoId.contains(".")) {
			int lastPointIndex = photoId.lastIndexOf(".");
			photoId = photoId.substring(0, lastPointIndex);
		}
		
		Bitmap bitmap = null;
		File targetPhoto = new File(photoCacheDir, photoId);
		
		if(targetPhoto.exists())
			bitmap = decodeFile(targetPhoto);
		// This is reached on a miss and also when the cached file fails to decode, so a corrupt
		// copy is deleted before the fresh download.
		if(bitmap == null) {
			targetPhoto.delete();
			
			// The default policy is applied to the whole photo directory before the new file is
			// added.
			FileStorageTrimmer trimmer = new FileStorageTrimmer(getPhotoCacheDir(), new DefaultFileStorageTimPolicy());
			trimmer.trimStorageIfNeeds();
			
			// Download the photo straight into the cache file
			HomepackbuzzClientApi serviceProvider = LauncherApplication.getInstance2().getHomepackbuzzClient().getApi();
			((DefaultHomepackbuzzClientApi) serviceProvider).getRestTemplate().execute(url, HttpMethod.GET, null, new ProgressiveFileDownloadResponseExtractor(targetPhoto, null));

			// If the download created no file, null is returned; exceptions thrown by
			// RestTemplate.execute propagate to the caller.
			if(targetPhoto.exists())
				bitmap = decodeFile(targetPhoto);
			else
				bitmap = null;
		}
		
		return bitmap;
	}
}
