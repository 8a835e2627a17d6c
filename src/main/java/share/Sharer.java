package share;

import android.app.Activity;
import android.net.Uri;

/**
 * Shares a text, and an image when uri is given, through one app (LINE, Facebook or Twitter);
 * FenrevioTimelineShareView picks the one for the tapped button.
 */
public interface Sharer {
    void share(Activity activity, String text, Uri uri);
}
