/*
 * Resource ids for the parts of a feature card: top, middle and bottom backgrounds, divider and
 * button.
 */
package com.quabevik.aqua.launcher.app.newfeature;

public interface UpdateCardResource {
	public int getTopViewResId();
	public int getMiddleViewResId();
	public int getBottomViewResId();
	public int getDividerResId();
	public int getButtonResId();
}
