package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview

import android.view.View
import android.widget.ImageView

/**
 * The preview page's views: puts a preset drawable into an icon slot, and finds the label view of
 * an app icon id (AppItemMapping ids 1 to 10, in the order of PreviewAdapter.labelViewIds).
 */
class PreviewIdResourceMap {
    /** A layout without [viewId] is left as it is. */
    fun setImage(root: View, viewId: Int, drawableRes: Int) {
        root.findViewById<ImageView?>(viewId)?.setImageResource(drawableRes)
    }

    /** Null for an id with no label (such as AppItemMapping.INVALID_ITEM_ID). */
    fun labelViewId(appIconId: Int): Int? = PreviewAdapter.labelViewIds.elementAtOrNull(appIconId - 1)
}
