/*
 * Serves recommended icon bitmaps for each app kind from files in the app cache directory. getIcon
 * decodes the cached file and, when it is missing or unreadable, looks up the icon URL in the
 * recommend package cache and downloads the file through the client API before decoding again.
 * getIconBitmapOnCache reads the cache only. Both map the kind to a file through getIconFile.
 */
package apps.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.cache.DiskCache;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.file.DefaultFileStorageTimPolicy;
import com.quabevik.common.util.file.FileStorageTrimmer;

import java.io.File;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;

public class RecommendIconCache {

    public Context context;

    public RecommendIconCache(Context context) {
        this.context = context;
    }

    public final Bitmap loadBitmap(File path) {
        // Returns null when the file cannot be decoded as an image, and callers treat that as a
        // cache miss.
        return BitmapFactory.decodeFile(path.getAbsolutePath());
    }

    public Bitmap getIcon(final String appKind) {
        File storagePath = getIconFile(appKind);

        Bitmap d = null;
        if(storagePath.exists()) {
            d = loadBitmap(storagePath);
        }

        // not cached or unreadable: download the icon again
        if(d == null) {
            // The unreadable or missing file is removed so the download writes a fresh one.
            storagePath.delete();

            // The storage directory is trimmed under the default policy before a new file is
            // added.
            FileStorageTrimmer trimmer = new FileStorageTrimmer(getStorageDir(), new DefaultFileStorageTimPolicy());
            trimmer.trimStorageIfNeeds();

            String iconUrl = null;
            DiskCache.CacheValue iconUrlValue = LauncherApplication.getInstance().recommendPackageCache.getValue().get(appKind);
            if(iconUrlValue != null) {
                iconUrl = (String) iconUrlValue.v;
            }
            if(iconUrl == null) {
                // When no URL is cached for the kind, nothing is downloaded and the result is
                // null.
                return null;
            }

            HomepackbuzzClientApi serviceProvider = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();
            ((DefaultHomepackbuzzClientApi) serviceProvider).downloadFile(Uri.parse(iconUrl), storagePath, null);
            // If the download wrote no file, d stays null.
            if(storagePath.exists())
                d = loadBitmap(storagePath);
        }
        return d;
    }

    /**
     * The cached icon only, never downloaded; null when there is none. An unreadable file is
     * removed so that it can be fetched again.
     */
    public Bitmap getIconBitmapOnCache(String appKind) {
        File iconFile = getIconFile(appKind);
        Bitmap bitmap = null;
        if(iconFile.exists()) {
            bitmap = loadBitmap(iconFile);
            if(bitmap == null) {
                iconFile.delete();
            }
        }
        return bitmap;
    }

    public final File getStorageDir() {
        File storageDir = new File(this.context.getCacheDir(), "recommend_icon_storage");
        if(!storageDir.exists()) {
            // The result of mkdir is not checked, so a failure surfaces later when reading or
            // writing the icon file.
            storageDir.mkdir();
        }
        return storageDir;
    }

    public final File getIconFile(String appKind) {
        File iconStoragePath = getStorageDir();
        // Slashes become underscores so each kind maps to one file in the storage directory, for
        // example "a/b" to "a_b".
        String path = appKind.replace("/", "_");
        return new File(iconStoragePath, path);
    }
}
