/*
 * Holds three interval values as boxed Longs for Jackson binding, and unknown JSON properties are
 * skipped.
 */
package com.quabevik.aqua.homepackbuzz.apps.service.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsPolicyResponse {
	private Long policyUpdateInterval;	// 정책업데이트 주기
	private Long statsUpdateInterval;	// 통계업데이트 주기
	private Long launchCountUniquePeriod;	// 런치 카운트 유니크한 주기
	
	/**
	 * Unboxes to long, so a value that was never set or was null in JSON throws
	 * NullPointerException here.
	 */
	public long getPolicyUpdateInterval() {
		return policyUpdateInterval;
	}
	
	public void setPolicyUpdateInterval(Long policyUpdateInterval) {
		this.policyUpdateInterval = policyUpdateInterval;
	}

	/**
	 * Unboxes like getPolicyUpdateInterval, with the same NullPointerException when the value is
	 * absent.
	 */
	public long getStatsUpdateInterval() {
		return statsUpdateInterval;
	}
	
	public void setStatsUpdateInterval(Long statsUpdateInterval) {
		this.statsUpdateInterval = statsUpdateInterval;
	}

	/**
	 * Returns the boxed value, so callers can see null.
	 */
	public Long getLaunchCountUniquePeriod() {
		return launchCountUniquePeriod;
	}

	public void setLaunchCountUniquePeriod(Long launchCountUniquePeriod) {
		this.launchCountUniquePeriod = launchCountUniquePeriod;
	}
}
