/*
 * Chooses an icon loader by the scheme of an icon URI. One loader instance is built per kind of
 * loader and shared among its aliases. A URI whose scheme is not in the map, or that has no
 * scheme, gets null.
 */
package com.quabevik.aqua.launcher.app.iconloader;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class IconLoadController {
	private Map<String, IconLoader> iconLoaders = new HashMap<String, IconLoader>();
	
	public IconLoadController(Context context) {
		iconLoaders.put("transparent", new TransparentIconLoader(context));
		iconLoaders.put("res", new ResourceIconLoader(context));
		iconLoaders.put("file", new FileIconLoader(context));
		iconLoaders.put("http", new HttpIconLoader(context));
		// https and package-icon share the http instance, so all three use the same cache lookup.
		iconLoaders.put("https", iconLoaders.get("http"));
		iconLoaders.put("package-icon", iconLoaders.get("http"));
		iconLoaders.put("myicon", new MyIconImageIconLoader(context));
		// image uses the same loader instance as myicon.
		iconLoaders.put("image", iconLoaders.get("myicon"));
		iconLoaders.put("iconstyle", new IconStyleIconLoader(context));
		iconLoaders.put("iconstyle-titleimg", new IconStyleTitleImageLoader(context));
	}
	
	public IconLoader getIconLoader(String iconUriString) {
		Uri iconUri = Uri.parse(iconUriString);
		String scheme = iconUri.getScheme();
		// No null key is ever stored, so a URI without a scheme returns null here.
		return iconLoaders.get(scheme);
	}
}
