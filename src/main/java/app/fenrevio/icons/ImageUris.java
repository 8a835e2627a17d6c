/*
 * Shared constants: the preset "0" and user "1" type strings stored in ImageData, and scheme-only
 * base URIs to which IconManager appends a UUID segment to form image keys.
 */
package app.fenrevio.icons;

import android.net.Uri;

public class ImageUris {
    public static final String presetType = String.valueOf(0);
    public static final String userType = String.valueOf(1);

    public static final Uri imageUri = new Uri.Builder().scheme("image").build();
    public static final Uri myIconUri = new Uri.Builder().scheme("myicon").build();
    public static final Uri animatedImageUri = new Uri.Builder().scheme("animatedimage").build();
    public static final Uri animatedMyIconUri = new Uri.Builder().scheme("animatedmyicon").build();
    public static final Uri transparentUri = new Uri.Builder().scheme("transparent").build();
    
}
