/*
 * Gives RestfulAPICache the detailed entries, with screenshots, for a fixed set of ids. It
 * refreshes every 12 hours. A validator string is built from those ids at construction.
 */
package com.quabevik.aqua.launcher.app.service.cache;

import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

import java.util.Collection;

public class RecommendFirstPageScreenshotUrlUpdatePolicy implements RestfulAPICache.UpdatePolicy<DetailedFenrevioListResponse> {
	
	/**
	 * The ids given to the constructor; the same collection is later passed to
	 * getDetailedFenrevio.
	 */
	private Collection<Long> fenrevioIds;
	private String validator;

	public RecommendFirstPageScreenshotUrlUpdatePolicy(Collection<Long> fenrevioIds) {
		this.fenrevioIds = fenrevioIds;
		// Appends each id followed by ';'. For example, ids 3 and 7 give "3;7;".
		StringBuilder idstringbuilder = new StringBuilder();
		for (Long id : fenrevioIds) {
			idstringbuilder.append(id);
			idstringbuilder.append(";");
		}
		// The validator depends on the ids and their iteration order, so the same ids in another
		// order give a different string.
		validator = idstringbuilder.toString();
	}
	
	@Override
	public long getUpdateInterval() {
		// 업데이트 주기는 12시간
		return 1000 * 60 * 60 * 12;
	}

	@Override
	public String getCacheName() {
		return "RecommendFirstPageScreenshotUrl";
	}

	@Override
	public DetailedFenrevioListResponse loadDataFromService() {
		// The ids go with the "screenshots" argument to getDetailedFenrevio.
		return LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getDetailedFenrevio(fenrevioIds, "screenshots");
	}

	@Override
	public String getValidator() {
		return validator;
	}

}
