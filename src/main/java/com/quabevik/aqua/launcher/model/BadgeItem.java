/*
 * Badge state for an item: whether to draw a dot, and a count.
 */
package com.quabevik.aqua.launcher.model;

public interface BadgeItem {
	public boolean isDrawBadgeDot();
	public void setDrawBadgeDot(boolean visible);
	
	public int getBadgeCount();
	public void setBadgeCount(int count);
}
