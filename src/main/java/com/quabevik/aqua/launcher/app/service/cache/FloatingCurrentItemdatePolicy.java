/*
 * Gives RestfulAPICache the updated decoration for one item, fetched by host and id. The interval
 * is zero and there is no validator.
 */
package com.quabevik.aqua.launcher.app.service.cache;

import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

public class FloatingCurrentItemdatePolicy implements RestfulAPICache.UpdatePolicy<QuickAccessDecoData> {

	/**
	 * The id and host chosen at construction are the inputs to each fetch in loadDataFromService.
	 */
	private final int id;
	private final int version;
	private final String host;
	
	public FloatingCurrentItemdatePolicy(int id, int version, String host) {
		this.version = version;
		this.id = id;
		this.host = host;
	}
	@Override
	public long getUpdateInterval() {
		// An interval of 0 ms, where the one-day policies return 86,400,000.
		return 0;
	}

	@Override
	public String getCacheName() {
		// Every instance uses this one cache name, whatever its id or host.
		return "current_floatingitem";
	}

	@Override
	public QuickAccessDecoData loadDataFromService() {
		// Sends the stored host and id, with -1 as the third argument.
		return LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getUpdatedDecoration(host, id, -1);
	}

	@Override
	public String getValidator() {
		return null;
	}

}
