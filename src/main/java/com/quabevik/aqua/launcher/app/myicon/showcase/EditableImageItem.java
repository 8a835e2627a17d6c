package com.quabevik.aqua.launcher.app.myicon.showcase;

import com.quabevik.aqua.launcher.model.ImageData;

import java.util.List;

/**
 * The edit-mode selection of an icon list page: the icons checked for removal.
 */
public interface EditableImageItem {
    List<ImageData> getSelectedItems();
}
