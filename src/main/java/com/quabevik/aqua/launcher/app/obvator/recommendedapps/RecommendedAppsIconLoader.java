/*
 * Keeps recommended-app icons as image files in a subdirectory of the external cache directory,
 * one file per key string, with slashes in the key replaced by underscores. getIconBitmap decodes
 * the cached file for a package, or else finds the icon URL through the package-to-URL cache or
 * the apps service, downloads it into that file and decodes it. The other lookups only read, check
 * or delete the cache. The same getIconFile naming is used whether the key is a package name or an
 * icon URL, so a cache hit needs the same key string that was used to store the file.
 */
package com.quabevik.aqua.launcher.app.obvator.recommendedapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.quabevik.aqua.homepackbuzz.client.api.response.ApplicationInfoResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.file.DefaultFileStorageTimPolicy;
import com.quabevik.common.util.file.FileStorageTrimmer;
import com.quabevik.common.util.file.FileUtils;

import java.io.File;

public class RecommendedAppsIconLoader {
    private static final String RECOMMEND_ICON_STORAGE_PATH = "recommend_icon_storage";

    private Context context;

    public RecommendedAppsIconLoader(Context context) {
        this.context = context;
    }

    public String getCacheDirName() {
        return RECOMMEND_ICON_STORAGE_PATH;
    }

    /**
     * A new trimmer is built on every call, over the icon directory with the default policy.
     */
    private FileStorageTrimmer getCacheStorageTrimmer() {
        return new FileStorageTrimmer(getIconDir(), new DefaultFileStorageTimPolicy());
    }

    /**
     * download icon image
     * @param packageName the package name of the app
     * @return icon bitmap
     */
    public Bitmap getIconBitmap(String packageName) {
        Bitmap outBitmap = null;

        File iconFile = getIconFile(packageName);

        if (iconFile.exists()) {
            outBitmap = decodeScreenShotFile(iconFile);
        }

        // Covers both a missing file and one that does not decode; the old file is deleted so that
        // the download writes to a fresh path.
        if (outBitmap == null) {
            iconFile.delete();
            getCacheStorageTrimmer().trimStorageIfNeeds();

            String url = LauncherApplication.getInstance().getRecommendedPacakgeToUrlCache().loadRecommendIconUrl(packageName);

            if (url == null) {
                // The requested icon width is the platform app icon size in pixels.
                int iconWidth = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);

                ApplicationInfoResponse response = LauncherApplication.getInstance().getHomepackbuzzAppsServiceClient().getApplicationInfo(packageName, iconWidth);
                url = response.getIconUrl();

                // Only non-null URLs are cached, so a failed lookup is retried on the next call.
                if (url != null) {
                    LauncherApplication.getInstance().getRecommendedPacakgeToUrlCache().saveRecommendPackageToIconUrl(packageName, url);
                }
            }

            // With no URL from the cache or the service, nothing is downloaded and null is
            // returned.
            if (url == null) {
                return null;
            }

            LauncherApplication.getInstance().getHomepackbuzzClient().getApi()
                    .downloadFile(Uri.parse(url), iconFile, null);

            // If the download wrote no file, or the file does not decode, null is returned.
            if (iconFile.exists()) {
                outBitmap = decodeScreenShotFile(iconFile);
            }
        }
        return outBitmap;
    }

    /**
     * get icon image on cache
     * @param iconUrl icon image url
     * @return icon bitmap
     */
    public Bitmap getIconBitmapOnCache(String iconUrl) {
        Bitmap outBitmap = null;

        File iconFile = getIconFile(iconUrl);

        if (iconFile.exists()) {
            outBitmap = decodeScreenShotFile(iconFile);

            // A corrupt file is removed so that a later getIconBitmap downloads it again.
            if (outBitmap == null) {
                iconFile.delete();
            }
        }
        return outBitmap;
    }

    /**
     * Checks only that the file exists, not that it decodes.
     */
    public boolean isAvailableIconOnCache(String iconUrl) {
        File iconFile = getIconFile(iconUrl);
        return iconFile.exists();
    }

    private Bitmap decodeScreenShotFile(File scrFile) {
        Bitmap outBitmap = null;
        outBitmap = BitmapFactory.decodeFile(scrFile.getAbsolutePath());
        return outBitmap;
    }

    private File getIconFile(String iconUrl) {
        File dir = getIconDir();
        String filename = getFileName(iconUrl);
        return new File(dir, filename);
    }

    private File getIconDir() {
        // Only the last directory level is created by mkdir.
        File dir = new File(context.getExternalCacheDir(), getCacheDirName());

        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * For example, "a/b/icon.png" becomes the file name "a_b_icon.png".
     */
    private static String getFileName(final String url) {
        String fileName = url.replace("/", "_");
        return fileName;
    }

    /**
     * getIconDir recreates the directory if it is missing before everything under it is deleted.
     */
    public void clear() {
        FileUtils.deleteFile(getIconDir());
    }
}
