/*
 * Gives RestfulAPICache the first page of background recommendations for "all". The page is sized
 * by the constructor argument, refreshed every 12 hours, and has no validator.
 */
package com.quabevik.aqua.launcher.app.service.cache;

import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioPageResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

public class RecommendListUpdatePolicy implements RestfulAPICache.UpdatePolicy<FenrevioPageResponse> {
    /**
     * Used as the second PageRequest argument on each load; it is fixed once the instance is
     * built.
     */
    private int pageCount;

    public RecommendListUpdatePolicy(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public long getUpdateInterval() {
        // 업데이트 주기는 12시간
        return 1000 * 60 * 60 * 12;
    }

    @Override
    public String getCacheName() {
        // The name does not include pageCount, so instances with different counts use the same
        // cache name.
        return "WallpaperRecommendFirstList";
    }

    @Override
    public FenrevioPageResponse loadDataFromService() {
        HomepackbuzzClientApi api = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();
        // For example, pageCount 20 sends PageRequest(0, 20) for the "all" category.
        return api.getBgRecHomepacksAndPanels("all", new PageRequest(0, this.pageCount));
    }

    @Override
    public String getValidator() {
        return null;
    }
}
