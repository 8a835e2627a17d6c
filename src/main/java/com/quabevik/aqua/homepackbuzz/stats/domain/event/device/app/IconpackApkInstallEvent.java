/*
 * Install event that adds nothing to its base: each constructor passes package name, version name
 * and referer, as a map or as a query-style string, straight up.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app;

import java.util.Map;

public class IconpackApkInstallEvent extends ApkInstallEventBase implements IconpackApkEvent {
	private static final long serialVersionUID = 1L;

	public IconpackApkInstallEvent() {
		super();
	}

	public IconpackApkInstallEvent(String apkPackageName, String apkVersionName, Map<String, String> referer) {
		super(apkPackageName, apkVersionName, referer);
	}

	public IconpackApkInstallEvent(String apkPackageName, String apkVersionName, String refererString) {
		super(apkPackageName, apkVersionName, refererString);
	}

}
