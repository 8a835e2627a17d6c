/*
 * Fixed negative ids that identify the workspace, app lists and floating-children containers.
 */
package com.quabevik.aqua.launcher.model;

public class PredefinedModelId {
	public static final long ID_WORKSPACE = -99;
	public static final long ID_ALLAPPS = -101;
	public static final long ID_HIDDEN_ALLAPPS = -102;
	public static final long ID_FAVORITE_APPS = -103;
	public static final long ID_FLOATING_CHILDREN = -104;

}
