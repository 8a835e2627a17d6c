/*
 * Gives RestfulAPICache the update-card list for the app's current version code. It is refreshed
 * every six hours and has no validator.
 */
package com.quabevik.aqua.launcher.app.service.cache;

import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.client.api.response.UpdateCardData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

public class UpdateCardUpdatePolicy implements RestfulAPICache.UpdatePolicy<UpdateCardData.UpdateCardDataResponse> {
	/**
	 * 6 * 60 * 60 * 1000L is 21,600,000 ms; the L suffix makes the last multiplication long.
	 */
	@Override
	public long getUpdateInterval() {
		// 업데이트 주기는 6시간
		return 6 * 60 * 60 * 1000L;
	}

	@Override
	public String getCacheName() {
		return "UpdateCard";
	}

	@Override
	public UpdateCardData.UpdateCardDataResponse loadDataFromService() {
		// Sends the version code as a decimal string, with PageRequest(0, 100).
		return LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getUpdateCardResponse("Y!J", String.valueOf(LauncherApplication.getInstance().getVersionCode()),
				new PageRequest(0, 100));
	}

	@Override
	public String getValidator() {
		return null;
	}
}
