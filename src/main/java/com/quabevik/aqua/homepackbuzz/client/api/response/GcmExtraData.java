/*
 * Holds device and app metadata sent at push registration. Every getter, every setter and newCopy
 * synchronize on the instance, so each single call sees a consistent field. Two separate calls are
 * not atomic together, so use newCopy for a consistent snapshot.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import java.util.Date;

/**
 * GCM へ登録する際のメタデータを保持するクラス。
 */
public class GcmExtraData {
	private String gcmId;
	private Date dateServiceAccessed;
	private Date dateLauncherAccessed;
	private String launcherVersion;
	private String androidVersion;
	private String phoneModel;
	/**
	 * Zero unless set, also after the no-argument constructor.
	 */
	private int phoneWidth = 0; 
	private int phoneHeight = 0;
	
	public GcmExtraData() { }
	
	public synchronized String getAndroidVersion() {
		return androidVersion;
	}
	public synchronized Date getDateLauncherAccessed() {
		return dateLauncherAccessed;
	}
	public synchronized Date getDateServiceAccessed() {
		return dateServiceAccessed;
	}
	public synchronized String getGcmId() {
		return gcmId;
	}
	public synchronized String getLauncherVersion() {
		return launcherVersion;
	}
	public synchronized int getPhoneHeight() {
		return phoneHeight;
	}
	public synchronized String getPhoneModel() {
		return phoneModel;
	}
	public synchronized int getPhoneWidth() {
		return phoneWidth;
	}
	/**
	 * Runs the copy constructor while holding this monitor, so no setter can change fields
	 * mid-copy.
	 */
	public synchronized GcmExtraData newCopy() {
		return new GcmExtraData(this);
	}
	
	public synchronized void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}
	public synchronized void setDateLauncherAccessed(Date dateLauncherAccessed) {
		this.dateLauncherAccessed = dateLauncherAccessed;
	}
	public synchronized void setDateServiceAccessed(Date dateServiceAccessed) {
		this.dateServiceAccessed = dateServiceAccessed;
	}
	public synchronized void setGcmId(String gcmId) {
		this.gcmId = gcmId;
	}
	public synchronized void setLauncherVersion(String launcherVersion) {
		this.launcherVersion = launcherVersion;
	}
	public synchronized void setPhoneHeight(int phoneHeight) {
		this.phoneHeight = phoneHeight;
	}
	public synchronized void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}
	public synchronized void setPhoneWidth(int phoneWidth) {
		this.phoneWidth = phoneWidth;
	}
	/**
	 * Reads the fields of origin directly, without locking origin and without going through
	 * getters a subclass may override. The copy is shallow: both objects share the same Date
	 * instances.
	 */
	public GcmExtraData(GcmExtraData origin) {
		this(origin.gcmId, origin.dateServiceAccessed, origin.dateLauncherAccessed, origin.launcherVersion,
				origin.androidVersion, origin.phoneModel, origin.phoneWidth, origin.phoneHeight);
	}
	/**
	 * Stores every argument as given, with no null or range checks.
	 */
	public GcmExtraData(String gcmId, Date dateServiceAccessed, Date dateLauncherAccessed,
			String launcherVersion, String androidVersion, String phoneModel, int phoneWidth, int phoneHeight) {
		super();
		this.gcmId = gcmId;
		this.dateServiceAccessed = dateServiceAccessed;
		this.dateLauncherAccessed = dateLauncherAccessed;
		this.launcherVersion = launcherVersion;
		this.androidVersion = androidVersion;
		this.phoneModel = phoneModel;
		this.phoneWidth = phoneWidth;
		this.phoneHeight = phoneHeight;
	}

	

}
