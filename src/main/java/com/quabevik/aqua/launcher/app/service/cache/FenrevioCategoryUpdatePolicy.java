/*
 * Gives RestfulAPICache the category list from the service client. The list is stored under a
 * fixed cache name, refreshed on a one-day interval, and has no validator.
 */
package com.quabevik.aqua.launcher.app.service.cache;

import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

public class FenrevioCategoryUpdatePolicy implements RestfulAPICache.UpdatePolicy<HBCategoryResponse.HBCategoryListResponse> {

	/**
	 * The interval works out to 86,400,000 ms. That is below the int limit of about 2.1 billion,
	 * so the int multiplication does not overflow before it widens to long.
	 */
	@Override
	public long getUpdateInterval() {
		// 1일단위로 갱신한다.
		return 1000 * 60 * 60 * 24;
	}

	@Override
	public String getCacheName() {
		return "FenrevioBuzzGeneralCategory";
	}

	@Override
	public HBCategoryResponse.HBCategoryListResponse loadDataFromService() {
		// Category type 0 is the only type this policy requests, so the one cache name always
		// holds that single type's list.
		int type = 0;
		// The client returns the list type that getForObject read, so this cast holds.
		return (HBCategoryResponse.HBCategoryListResponse) LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getHBCategoriesByType(type);
	}

	@Override
	public String getValidator() {
		return null;
	}

}
