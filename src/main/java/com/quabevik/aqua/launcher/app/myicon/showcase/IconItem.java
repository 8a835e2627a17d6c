package com.quabevik.aqua.launcher.app.myicon.showcase;

/**
 * An entry of an icon list page that the user can select for removal.
 */
public interface IconItem {
}
