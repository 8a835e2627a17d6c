/*
 * A launcher item for one application: the title, the ApplicationData, the launch count and the
 * last launch time are @Column fields, while visibility and badge state are plain fields.
 * Component, icon, intent and title are read from the attached ApplicationData, and the stored
 * appTitle is the fallback for the title. copyFrom copies every field and shares the same
 * ApplicationData reference rather than duplicating it. The item also serves as a BadgeItem and
 * can become a ShortcutItem.
 */
package com.quabevik.aqua.launcher.model;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.model.dao.annotation.Column;
import com.quabevik.aqua.launcher.model.dao.annotation.Entity;

@Entity
public class ApplicationItem extends AbsItem implements BadgeItem, ShortcutItem.ShortcutConvertable {

	private static final String TAG = "ApplicationItem";
	private static final boolean DEBUG = true;

	@Column
	private String appTitle;
	@Column
	private ApplicationData applicationData;
	@Column
	private int launchCount = 0;
	@Column
	private long lastLaunchTime = 0;
	
	private boolean shown = true;
	private int badgeCount;
	private boolean drawBadgeDot;
	
	@Override
	public ApplicationItem newCopy() {
		final ApplicationItem copy = new ApplicationItem();
		copy.copyFrom(this);
		return copy;
	}
	
	@Override
	public void copyFrom(final AbsItem item) {
		super.copyFrom(item);
		// App-specific fields are copied only from another ApplicationItem; any other source
		// contributes just the base fields.
		if(item instanceof ApplicationItem) {
			final ApplicationItem copySrc = (ApplicationItem) item;
			appTitle = copySrc.appTitle;
			applicationData = copySrc.applicationData;
			launchCount = copySrc.launchCount;
			lastLaunchTime = copySrc.lastLaunchTime;
			shown = copySrc.shown;
			badgeCount = copySrc.badgeCount;
			drawBadgeDot = copySrc.drawBadgeDot;
		}
	}
	
	public ComponentName getComponentName() {
		return applicationData == null ? null : applicationData.getComponentName();
	}
	
	public Drawable getIcon() {
		return applicationData == null ? null : applicationData.getIcon();
	}

	/**
	 * Clones an AppIconDrawable so the caller gets its own drawable instead of the one getIcon
	 * returns; any other drawable is returned as is.
	 */
	public Drawable getApplicationIcon() {
		final Drawable icon = getIcon();
		return icon instanceof ApplicationData.AppIconDrawable 
			? (Drawable) ((ApplicationData.AppIconDrawable) icon).clone() 
			: icon;
	}

	public String getTitle() {
		// A live title from ApplicationData wins; the stored appTitle is used only when there is
		// no data or no title.
		if(applicationData != null && applicationData.getTitle() != null)
			return applicationData.getTitle();
		
		return appTitle;
	}

	public Intent getIntent() {
		return applicationData == null ? null : applicationData.getIntent();
	}
	
	public void incrementLaunchCount() {
		++launchCount;
	}
	
	/**
	 * Precondition: applicationData must be set, because unlike the other getters this one has no
	 * null check, and neither does getFirstInstallTime.
	 */
	public boolean isSystemApplication() {
		return applicationData.isSystemApplication();
	}
	
	public long getLastTimeInstallUpdate() {
		return applicationData != null ? applicationData.getLastTimeInstallUpdate() : 0;
	}

	public long getFirstInstallTime() {
		return applicationData.getFirstInstallTime();
	}

	public boolean isUpdateAppTitle() {
		// True when the stored title is missing or differs from getTitle; for example, stored
		// "Mail" with the app now titled "Email" gives true. With no live title, getTitle returns
		// appTitle itself, so the result is false unless appTitle is null.
		return appTitle == null || !appTitle.equals(getTitle());
	}
	
	//////////////////////////////////////
	// Getters & Setters
	//
	
	public int getLaunchCount() {
		return launchCount;
	}

	public void setLaunchCount(int launchCount) {
		this.launchCount = launchCount;
	}
	
	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public ApplicationData getApplicationData() {
		return applicationData;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	@Override
	public ShortcutItem convertToShortcut() {
		return new ShortcutItem(this);
	}

	@Override
	public boolean isDrawBadgeDot() {
		return drawBadgeDot;
	}

	@Override
	public void setDrawBadgeDot(boolean visible) {
		this.drawBadgeDot = visible;
	}

	@Override
	public int getBadgeCount() {
		return badgeCount;
	}

	@Override
	public void setBadgeCount(int count) {
		this.badgeCount = count;
	}

	public void setLastLaunchTime(long lastLaunchTime) {
		this.lastLaunchTime = lastLaunchTime;
	}

	public long getLastLaunchTime() {
		return lastLaunchTime;
	}
}
