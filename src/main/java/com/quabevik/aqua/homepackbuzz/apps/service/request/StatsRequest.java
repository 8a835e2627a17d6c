/*
 * Holds a device id and four maps of counts per component. Each getter returns the reference its
 * setter stored, and every field is null until it is set.
 */
package com.quabevik.aqua.homepackbuzz.apps.service.request;

import java.util.Map;

/**
 * Body of the app usage stats post: counts per component, by kind of use.
 */
public class StatsRequest {
	/**
	 * The id of the device that the counts come from.
	 */
	private String deviceId;
	/**
	 * Each map goes from a component string to a count for one kind of use; nothing here checks
	 * the keys or values.
	 */
	private Map<String, Integer> execution;
	private Map<String, Integer> activation;
	private Map<String, Integer> relation;
	private Map<String, Integer> preference;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Map<String, Integer> getExecution() {
		return execution;
	}

	public void setExecution(Map<String, Integer> execution) {
		this.execution = execution;
	}

	public Map<String, Integer> getActivation() {
		return activation;
	}

	public void setActivation(Map<String, Integer> activation) {
		this.activation = activation;
	}

	public Map<String, Integer> getRelation() {
		return relation;
	}

	public void setRelation(Map<String, Integer> relation) {
		this.relation = relation;
	}

	public Map<String, Integer> getPreference() {
		return preference;
	}

	public void setPreference(Map<String, Integer> preference) {
		this.preference = preference;
	}
}
