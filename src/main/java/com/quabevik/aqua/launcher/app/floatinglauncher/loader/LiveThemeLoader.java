/*
 * Builds a page of floating theme items from the server's live decorations, requesting PAGE_SIZE
 * (31) at a time. Page 0 starts with an extra item from the no-argument FloatingListThemeItem
 * constructor, so the first page holds up to 32 items. A failed request is logged and null is
 * returned; otherwise the total page count comes from the response.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.loader;

import android.content.Context;

import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.FloatingListThemeItem;
import com.quabevik.aqua.launcher.libcore.R;

import java.util.ArrayList;
import java.util.List;

public class LiveThemeLoader implements FloatingThemeItemLoader {

	static final int PAGE_SIZE = 31;

	@Override
    public FloatingLoaderResult loadItems(Context context, int pageIndex) {
        List<FloatingListThemeItem> floatingThemeItemList = new ArrayList<FloatingListThemeItem>();
        if (pageIndex == 0) {
            floatingThemeItemList.add(new FloatingListThemeItem());
        }

		QuickAccessDecoData.QuickAccessDecoDataResponse quickAccessDecoDatas = null;
		String host = context.getResources().getString(R.string.quick_access_service_host);

		try {
			quickAccessDecoDatas = LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getLiveDecorations(host, new PageRequest(pageIndex, PAGE_SIZE));

		} catch (Exception e) {
			e.printStackTrace();
		}

		FloatingLoaderResult floatingLoaderResult = null;

		if (quickAccessDecoDatas != null) {
			for (QuickAccessDecoData data : quickAccessDecoDatas.getContent()) {
				floatingThemeItemList.add(new FloatingListThemeItem(data));
			}
			floatingLoaderResult = new FloatingLoaderResult(quickAccessDecoDatas.getTotalPages(), floatingThemeItemList);
		}

		return floatingLoaderResult;
    }
}
