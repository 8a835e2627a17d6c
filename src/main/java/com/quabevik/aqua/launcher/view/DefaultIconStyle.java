/*
 * Passes the package name straight to PackageIconDrawable and adds nothing of its own.
 */
package com.quabevik.aqua.launcher.view;

public class DefaultIconStyle extends PackageIconDrawable {

	public DefaultIconStyle(final String pkgName) {
		super(pkgName);
	}
}
