/*
 * Gives RestfulAPICache the first page of live decorations for a host. It uses a one-millisecond
 * interval and no validator.
 */
package com.quabevik.aqua.launcher.app.service.cache;

import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

public class FloatingLiveItemsUpdatePolicy implements RestfulAPICache.UpdatePolicy<QuickAccessDecoData.QuickAccessDecoDataResponse> {
	
	private final String host;
	
	public FloatingLiveItemsUpdatePolicy(String host) {
		this.host = host;
	}
	
	@Override
	public long getUpdateInterval() {
		// Returns 1 ms. Compare 86,400,000 for the daily policies.
		return 1L;
	}

	@Override
	public String getCacheName() {
		// The cache name does not include host, so instances for different hosts share this name.
		return "FloatingItems";
	}

	@Override
	public QuickAccessDecoData.QuickAccessDecoDataResponse loadDataFromService() {
		// Requests PageRequest(0, PAGE_SIZE), which means up to 32 items from page 0.
		return LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getLiveDecorations(host, new PageRequest(0, PAGE_SIZE));
	}

	@Override
	public String getValidator() {
		return null;
	}
	
    private static final int PAGE_SIZE = 32;

}
