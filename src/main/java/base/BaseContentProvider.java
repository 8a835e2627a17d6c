package base;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.net.Uri;

/**
 * Base of the app's content providers: builds the content URIs they match and hand out.
 */
public abstract class BaseContentProvider extends ContentProvider {

    /** content://authority/path */
    public static Uri buildUri(String authority, String path) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).path(path).build();
    }
}
