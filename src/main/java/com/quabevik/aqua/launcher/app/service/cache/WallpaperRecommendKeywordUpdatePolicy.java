/*
 * Gives RestfulAPICache the array of background-recommendation keywords from the service client.
 * It is refreshed every 12 hours and has no validator.
 */
package com.quabevik.aqua.launcher.app.service.cache;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

public class WallpaperRecommendKeywordUpdatePolicy implements RestfulAPICache.UpdatePolicy<String[]> {

	/**
	 * 1000 * 60 * 60 * 12 = 43,200,000 ms, which fits in int.
	 */
	@Override
	public long getUpdateInterval() {
		// 업데이트 주기는 12시간
		return 1000 * 60 * 60 * 12;
	}

	@Override
	public String getCacheName() {
		return "WallpaperRecommendKeywordUpdate";
	}

	@Override
	public String[] loadDataFromService() {
		return LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getBgRecommendKeyworkds();
	}

	@Override
	public String getValidator() {
		return null;
	}

}
