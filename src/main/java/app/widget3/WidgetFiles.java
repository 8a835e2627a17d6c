/*
 * Maps a widget URI's scheme to one of two directory stores under the app's files directory and
 * builds per-widget file paths from it. findStore picks the store by scheme. SchemeStore.getFile
 * builds filesDir/appwidget_repository/<store>/<widget id>. The getters append a fixed file name
 * after creating that directory.
 */
package app.widget3;

import android.content.Context;
import android.net.Uri;

import app.ads.AppUtils2;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * For access files or directories in {@link Context#getFilesDir()} quickly
 * with different scheme.
 */
public class WidgetFiles {
    public final Map<String, SchemeStore> stores = new HashMap<>();

    public WidgetFiles(Context context) {
        SchemeStore local = new SchemeStore(context, "widget-local");
        stores.put("widget-local", local);

        SchemeStore service = new SchemeStore(context, "widget-service");
        stores.put("widget-service", service);
    }

    public final SchemeStore findStore(String imageUri) {
        String sheme = Uri.parse(imageUri).getScheme();
        // A scheme other than the two registered ones gives null, and the getters below then throw
        // NullPointerException.
        return stores.get(sheme);
    }

    public File getConfigFile(String imageUri) {
        File config = new File(findStore(imageUri).getFile(imageUri), "config.zip");
        File parent = config.getParentFile();
        // Only the directory is created; the file itself is left for the caller to write.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return config;
    }

    public File getPreviewFile(String imageUri) {
        // Preview files exist only for URIs that AppUtils2.isWidgetLocalUri accepts; any other URI
        // throws InvalidParameterException.
        if (!AppUtils2.isWidgetLocalUri(imageUri)) {
            throw new InvalidParameterException("support only local preview file");
        }
        File preview = new File(findStore(imageUri).getFile(imageUri), "preview.png");
        File parent = preview.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return preview;
    }

    public class SchemeStore {
        public final Context context;
        public final String dirName;

        public SchemeStore(Context context, String dirName) {
            this.context = context;
            this.dirName = dirName;
        }

        public final File getFile(String uri) {
            String id = AppUtils2.getWidgetIdFromUri(uri);
            return new File(new File(new File(context.getFilesDir(),
                    "appwidget_repository"), dirName), id);
        }
    }
}
