/*
 * Lists every decoration saved by LocalQuickAccessStorage, newest file first, as a single page.
 * pageIndex is ignored and the total page count is always 1, so paging callers get the whole local
 * list at once.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.loader;

import android.content.Context;

import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.FloatingListThemeItem;

import java.util.ArrayList;
import java.util.List;

public class LocalFloatingThemeLoader implements FloatingThemeItemLoader {

	@Override
    public FloatingLoaderResult loadItems(Context context, int pageIndex) {
        List<FloatingListThemeItem> result = new ArrayList<FloatingListThemeItem>();

		List<QuickAccessDecoData> localDatas = LocalQuickAccessStorage.readAll(context);
		for (QuickAccessDecoData quickAccessDecoData : localDatas) {
			result.add(new FloatingListThemeItem(quickAccessDecoData));
		}

		return new FloatingLoaderResult(1, result);
    }
}
