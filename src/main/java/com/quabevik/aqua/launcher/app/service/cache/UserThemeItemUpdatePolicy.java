/*
 * Gives RestfulAPICache the first page of decorations for one user on a host. It uses a one-second
 * interval and no validator.
 */
package com.quabevik.aqua.launcher.app.service.cache;

import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

public class UserThemeItemUpdatePolicy implements RestfulAPICache.UpdatePolicy<QuickAccessDecoData.QuickAccessDecoDataResponse> {

	private final String host;
	/**
	 * userId and host are sent to getUserDecorations on each load.
	 */
	private final long userId;

	public UserThemeItemUpdatePolicy(String host, long userId) {
		this.host = host;
		this.userId = userId;
	}

	@Override
	public long getUpdateInterval() {
		// 1000 ms, which is one second.
		return 1000L;
	}

	@Override
	public String getCacheName() {
		// One fixed name serves every user and host.
		return "user_theme_item_update_policy";
	}

	@Override
	public QuickAccessDecoData.QuickAccessDecoDataResponse loadDataFromService() {
		return LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getUserDecorations(host, userId, new PageRequest(0, PAGE_SIZE));
	}

	@Override
	public String getValidator() {
		return null;
	}

	private static final int PAGE_SIZE = 32;

}
