package com.quabevik.aqua.launcher.app.myicon.showcase;

import com.quabevik.aqua.launcher.model.ImageData;

import java.util.List;

/**
 * One row of up to four recommended icons.
 */
public class NewRecommandedIconRowItems extends LocalRootFolderIconsItem {
    public NewRecommandedIconRowItems(ListItemContext itemContext, List<ImageData> images) {
        super(itemContext, itemContext.iconType, images);
    }
}
