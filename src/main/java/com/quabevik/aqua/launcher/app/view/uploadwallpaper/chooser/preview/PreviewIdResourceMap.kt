package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview

import android.view.View
import android.widget.ImageView
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * The preview page's views: puts a preset drawable into an icon slot, and finds the label view of
 * an app icon id (AppItemMapping ids 1 to 10, in the order of PreviewAdapter.labelViewIds).
 */
class PreviewIdResourceMap {
    private val labelIds = intArrayOf(
        R.id.label_store,
        R.id.label_yahoo,
        R.id.label_mail,
        R.id.label_line,
        R.id.label_yahoo_browser,
        R.id.label_phone,
        R.id.label_camera,
        R.id.label_home_edit,
        R.id.label_theme_gallery,
        R.id.label_setting,
    )

    /** A layout without [viewId] is left as it is. */
    fun setImage(root: View, viewId: Int, drawableRes: Int) {
        root.findViewById<ImageView?>(viewId)?.setImageResource(drawableRes)
    }

    /** Null for an id with no label (such as AppItemMapping.INVALID_ITEM_ID). */
    fun labelViewId(appIconId: Int): Int? = labelIds.getOrNull(appIconId - 1)
}
