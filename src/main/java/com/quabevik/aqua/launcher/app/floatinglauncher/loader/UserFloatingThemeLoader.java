/*
 * Fetches one page of the user's decorations from the quick access service and wraps each one as a
 * FloatingListThemeItem. The host comes from a string resource and the page is requested with a
 * fixed size. The result pairs the items with the total page count the server reports.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.loader;

import android.content.Context;

import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.FloatingListThemeItem;
import com.quabevik.aqua.launcher.app.service.UserInfo;
import com.quabevik.aqua.launcher.libcore.R;

import java.util.ArrayList;
import java.util.List;

public class UserFloatingThemeLoader implements FloatingThemeItemLoader {

    /**
     * Number of items requested per page, so one page holds at most this many themes.
     */
    private static final int PAGE_SIZE = 32;
    private final UserInfo userInfo;

    public UserFloatingThemeLoader(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public FloatingLoaderResult loadItems(Context context, int pageIndex) {
        List<FloatingListThemeItem> result = new ArrayList<FloatingListThemeItem>();
        QuickAccessDecoData.QuickAccessDecoDataResponse response = null;
        final String url = context.getResources().getString(R.string.quick_access_service_host);
        // A failure is only printed and leaves response null. The caller then receives an empty
        // list and a total page count of 0 instead of an exception.
        try {
            response = LauncherApplication.getInstance().getHomepackbuzzClient().getApi()
                            .getUserDecorations(url, this.userInfo.getUserId(), new PageRequest(pageIndex, PAGE_SIZE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response != null) {
            for (QuickAccessDecoData data : response.getContent()) {
                result.add(new FloatingListThemeItem(data));
            }
        }

        FloatingLoaderResult loderResult = new FloatingLoaderResult(response != null ? response.getTotalPages() : 0, result);
        return loderResult;
    }

}
