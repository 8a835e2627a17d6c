package com.quabevik.aqua.launcher.app.myicon.showcase;

import java.util.List;

/**
 * The selection state of a selectable icon list page, as the hosting activity reads it.
 */
public interface TabView {
    /** The items checked on the page, in list order. */
    List<IconItem> getSelectedItems();
}
