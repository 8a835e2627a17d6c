/*
 * Maps URI schemes to the icon loader that handles them and returns the loader for a given URL.
 * All loaders are created once in the constructor. http, https and package-icon share the cache
 * loader, myicon and image share one loader, and the two animated schemes share another.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.net.Uri;

import app.animation.AnimatedIconLoader;

import java.util.HashMap;
import java.util.Map;

public class IconLoaderRegistry {
    public Map<String, IconLoader> loadersByScheme;

    // Several schemes share one loader instance
    public IconLoaderRegistry(Context context) {
        loadersByScheme = new HashMap<String, IconLoader>();
        loadersByScheme.put("transparent", new TransparentIconLoader(context));
        loadersByScheme.put("res", new DrawableIconLoader(context));
        loadersByScheme.put("file", new FileIconLoader(context));
        loadersByScheme.put("http", new CacheIconLoader(context));
        loadersByScheme.put("https", loadersByScheme.get("http"));
        loadersByScheme.put("package-icon", loadersByScheme.get("http"));
        loadersByScheme.put("myicon", new ImageDataIconLoader(context));
        loadersByScheme.put("image", loadersByScheme.get("myicon"));
        loadersByScheme.put("iconstyle", new StyledIconLoader(context));
        loadersByScheme.put("iconstyle-titleimg", new StyleImageIconLoader(context));
        loadersByScheme.put("animatedmyicon", new AnimatedIconLoader(context));
        loadersByScheme.put("animatedimage", loadersByScheme.get("animatedmyicon"));
    }

    /**
     * The scheme match is exact and case-sensitive. A URL with no scheme or an unlisted one
     * returns null.
     */
    public IconLoader getLoader(String url) {
        String scheme = Uri.parse(url).getScheme();
        return loadersByScheme.get(scheme);
    }
}
