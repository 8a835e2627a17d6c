/*
 * Declares the workspace item edits: replace one item with another, change its title, icon or icon
 * scale mode, each returning the resulting item, and a boolean test comparing an old item with its
 * replacement.
 */
package com.quabevik.aqua.launcher.app.view.itemedit;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.view.IconLabelView;

public interface WorkspaceItemChangePolicy {

    AbsItem changeItem(AbsItem from, AbsItem to);

    AbsItem changeTitle(AbsItem from, String title, boolean isShowLabel);

    AbsItem changeIcon(AbsItem from, Icon customIcon);

    AbsItem changeScaleMode(AbsItem model, IconLabelView.IconScaleMode mode);

    boolean isFenrevioRelationReleased(AbsItem from, AbsItem to);

}
