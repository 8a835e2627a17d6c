/*
 * Handles a click on one gallery image in the icon edit list. In selection mode it flips the
 * item's checked flag and rebinds the holder; otherwise it passes the item's image data to a
 * callback. The two usage lists are held only so they can be handed back to bindChildItem when the
 * holder is redrawn.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder;

import android.view.View;

import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem;

import java.util.List;

public final class LocalItemClickListener implements View.OnClickListener {
    /**
     * The flag toggled here is the same checked field that the header delete click scans across a
     * group's children.
     */
    public final IconEditItem.IconEditChildItem localItem;
    public final GalleryItemViewHolder owner;
    public final List usedIconsInWorkspace;
    public final List usedIconsInCurrentPanel;
    /**
     * Receives the item's imageData when the click is not a selection toggle.
     */
    public final kotlin.jvm.functions.Function1 onClickCallback;

    public LocalItemClickListener(IconEditItem.IconEditChildItem iconEditChildItem, GalleryItemViewHolder galleryItemViewHolder, List list, List list2, kotlin.jvm.functions.Function1 callback) {
        this.localItem = iconEditChildItem;
        this.owner = galleryItemViewHolder;
        this.usedIconsInWorkspace = list;
        this.usedIconsInCurrentPanel = list2;
        this.onClickCallback = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        IconEditItem.IconEditChildItem iconEditChildItem = this.localItem;
        GalleryItemViewHolder viewHolder = this.owner;
        List usedIconsInWorkspace = this.usedIconsInWorkspace;
        List usedIconsInCurrentPanel = this.usedIconsInCurrentPanel;
        kotlin.jvm.functions.Function1 onClickCallBack = this.onClickCallback;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(iconEditChildItem, "$localItem");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewHolder, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(usedIconsInWorkspace, "$usedIconsInWorkspace");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(usedIconsInCurrentPanel, "$usedIconsInCurrentPanel");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onClickCallBack, "$onClickCallBack");
        // In selection mode a click toggles the check state, otherwise it opens the image
        if (iconEditChildItem.selected) {
            // XOR with true flips the stored flag and yields the new value. For example, false
            // becomes true, and the checkbox is then shown checked.
            boolean checked = iconEditChildItem.checked ^= true;
            viewHolder.checkBox.setChecked(checked);
            // Rebinding after the checkbox update redraws the holder from the toggled state. The
            // callback is not called on this path.
            viewHolder.bindChildItem(iconEditChildItem, usedIconsInWorkspace, usedIconsInCurrentPanel);
            return;
        }
        onClickCallBack.invoke(iconEditChildItem.imageData);
    }
}
