/*
 * Sets up empty typeface maps, one keyed by name and one by Holder, with ".ttf" as the default
 * font file extension. Font assets come from the host View's context; with any other callback a
 * warning is logged and assets stays null.
 */
package animation.asset;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import app.cookie.Holder;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
    public String fontExtension;
    public final AssetManager assets;
    public final Map<Holder, Typeface> typefacesByKey;
    public final Holder keyPool;
    public final Map<String, Typeface> typefacesByName;

    public TypefaceCache(Drawable.Callback callback) {
        keyPool = new Holder(3);
        typefacesByKey = new HashMap<>();
        typefacesByName = new HashMap<>();
        fontExtension = ".ttf";
        if (!(callback instanceof View)) {
            Log.w("LOTTIE", "LottieDrawable must be inside of a view for images to work.");
            assets = null;
            return;
        }
        assets = ((View) callback).getContext().getAssets();
    }
}
