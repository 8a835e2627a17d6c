/*
 * Adds to the APK event fields a referer map kept in insertion order. The map can also be read and
 * written as one query-style string of key=value pairs joined by '&'.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.UriUtils;

public class ApkInstallEventBase extends ApkEventBase implements ApkInstallEvent {
	private static final long serialVersionUID = 1L;
	private Map<String, String> referer = new LinkedHashMap<String, String>();
	
	public Map<String, String> getReferer() {
		return referer;
	}
	
	/**
	 * Keys are written as they are and only values are percent-encoded, so {"src":"a b"} becomes
	 * "src=a%20b"; an empty map gives an empty string.
	 */
	public String getRefererString() {
		List<String> tokens = new ArrayList<String>();
		for (Map.Entry<String, String> entry : getReferer().entrySet()) {
			try {
				tokens.add(entry.getKey() + "=" + UriUtils.encodeQueryParam(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		
		return StringUtils.join(tokens, "&");
	}

	public void setReferer(Map<String, String> referer) {
		this.referer = referer;
	}

	/**
	 * Builds a fresh map and replaces the old one. Empty tokens from repeated '&' are dropped. A
	 * token must split into exactly two parts, so "a" and "a=b=c" are skipped while "a=" keeps an
	 * empty value. A repeated key keeps its last value.
	 */
	public void setRefererString(String refererString) {
		Map<String, String> referer = new LinkedHashMap<String, String>();
		for (String token : StringUtils.split(refererString, "&")) {
			String[] pair = StringUtils.splitPreserveAllTokens(token, "=");
			if (pair.length == 2) {
				try {
					referer.put(pair[0], UriUtils.decode(pair[1], "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		setReferer(referer);
	}
	
	public ApkInstallEventBase() {
	}

	public ApkInstallEventBase(String apkPackageName, String apkVersionName, Map<String, String> referer) {
		super(apkPackageName, apkVersionName);
		setReferer(referer);
	}

	public ApkInstallEventBase(String apkPackageName, String apkVersionName, String refererString) {
		super(apkPackageName, apkVersionName);
		setRefererString(refererString);
	}

}
