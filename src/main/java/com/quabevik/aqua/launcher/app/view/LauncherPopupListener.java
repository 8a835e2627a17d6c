/*
 * An empty marker type; DismissListener reads one from a PopupMenuController's listener field.
 */
package com.quabevik.aqua.launcher.app.view;

public interface LauncherPopupListener {
}
