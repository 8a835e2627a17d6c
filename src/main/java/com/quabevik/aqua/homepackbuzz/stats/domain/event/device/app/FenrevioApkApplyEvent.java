/*
 * APK event that also carries a fenrevioId but, unlike the install variants, no referer; the
 * constructor sets the id after the base has taken package and version name.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app;

public class FenrevioApkApplyEvent  extends ApkEventBase implements FenrevioApkEvent {
	private static final long serialVersionUID = 2L;
	private Long fenrevioId;
	
	public Long getFenrevioId() {
		return fenrevioId;
	}
	
	public void setFenrevioId(Long fenrevioId) {
		this.fenrevioId = fenrevioId;
	}

	public FenrevioApkApplyEvent() {
	}

	public FenrevioApkApplyEvent(String apkPackageName, String apkVersionName, Long fenrevioId) {
		super(apkPackageName, apkVersionName);
		setFenrevioId(fenrevioId);
	}
}
