/*
 * Install event with a referer, given either as a map or as a query-style string, plus a
 * fenrevioId that is set after the base constructor has filled package, version and referer.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app;

import java.util.Map;

public class FenrevioApkInstallEvent extends ApkInstallEventBase implements FenrevioApkEvent {
	private static final long serialVersionUID = 2L;
	private Long fenrevioId;
	
	public Long getFenrevioId() {
		return fenrevioId;
	}
	
	public void setFenrevioId(Long fenrevioId) {
		this.fenrevioId = fenrevioId;
	}

	public FenrevioApkInstallEvent() {
	}

	public FenrevioApkInstallEvent(String apkPackageName, String apkVersionName, Map<String, String> referer, Long fenrevioId) {
		super(apkPackageName, apkVersionName, referer);
		setFenrevioId(fenrevioId);
	}

	/**
	 * The string form is parsed by the base class, so its token rules apply here too.
	 */
	public FenrevioApkInstallEvent(String apkPackageName, String apkVersionName, String refererString, Long fenrevioId) {
		super(apkPackageName, apkVersionName, refererString);
		setFenrevioId(fenrevioId);
	}

}
