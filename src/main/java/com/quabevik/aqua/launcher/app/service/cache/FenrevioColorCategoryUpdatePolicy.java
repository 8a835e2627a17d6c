/*
 * Gives RestfulAPICache the color palette list from the service client. It is cached under its own
 * fixed name, refreshed daily, and has no validator.
 */
package com.quabevik.aqua.launcher.app.service.cache;

import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

public class FenrevioColorCategoryUpdatePolicy implements RestfulAPICache.UpdatePolicy<FenrevioColorResponse.FenrevioColorListResponse> {

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int.
	 */
	@Override
	public long getUpdateInterval() {
		// 1일단위로 갱신한다.
		return 1000 * 60 * 60 * 24;
	}

	@Override
	public String getCacheName() {
		return "FenrevioBuzzColorCategory";
	}

	@Override
	public FenrevioColorResponse.FenrevioColorListResponse loadDataFromService() {
		// The cast narrows the client's return value to the palette list type that the cache is
		// declared to hold.
		return (FenrevioColorResponse.FenrevioColorListResponse) LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getFenrevioColorPalette();
	}

	@Override
	public String getValidator() {
		return null;
	}

}
