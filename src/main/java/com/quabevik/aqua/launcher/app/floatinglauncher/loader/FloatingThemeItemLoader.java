/*
 * Loads one page of floating theme list items for a page index.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.loader;

import android.content.Context;

public interface FloatingThemeItemLoader {

    FloatingLoaderResult loadItems(Context context, int pageIndex);
}
