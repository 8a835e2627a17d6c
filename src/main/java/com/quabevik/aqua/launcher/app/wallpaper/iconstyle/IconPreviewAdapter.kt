/*
 * Binds workspace items to icon-and-label cells for the preview grid, applying the current icon
 * theme. onBindViewHolder reads the theme name from the workspace view's display options and
 * passes each ShortcutItem or Folder to resolveIcon. resolveIcon picks the base drawable and
 * decides whether to wrap it in an IconStyleDrawable. Clicks report the item at the holder's
 * current position through onItemClick.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.ApplicationData
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.view.IconLabelView
import com.quabevik.aqua.launcher.view.IconStyleDrawable
import com.quabevik.aqua.launcher.view.UnmatchingItemDrawable
import app.folder.FolderIconDrawable
import app.fenrevio.icons.IconUtils

class IconPreviewAdapter(
    private val context: Context,
    private val items: List<AbsItem>,
    private val onItemClick: (AbsItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Without a workspace view there is no theme name, so the cell is left unbound.
        val view = LauncherApplication.getAppRuntime().workspaceView ?: return
        // The cast holds because getItemViewType is not overridden, so every holder comes from
        // onCreateViewHolder.
        val item = holder as IconPreviewHolder

        // Only ShortcutItem and Folder are drawn; items of any other type are not bound.
        when (val pos = items[position]) {
            is ShortcutItem -> {
                item.iconLabel.apply {
                    setIcon(resolveIcon(pos, view.displayOptions.themeName))
                    text = pos.title
                }
            }
            is Folder -> {
                val themeName = view.displayOptions.themeName
                item.iconLabel.apply {
                    text = pos.title
                    setIconScaleMode(pos.scaleMode)
                    setIcon(resolveIcon(pos, themeName))
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_app_icon_item, parent, false)
        return IconPreviewHolder(view)
    }

    private fun resolveIcon(item: AbsItem, themeName: String?): Drawable? {
        val icon = when {
            (item is ShortcutItem) -> {
                item.icon
            }
            (item is Folder) -> {
                FolderIconDrawable(context).apply {
                    attachFolder(item)
                }
            }
            else -> {
                null
            }
        }
        var shortcutIcon = icon
        if (shortcutIcon is ApplicationData.AppIconDrawable) {
            shortcutIcon = shortcutIcon.clone() as Drawable
        }

        // True for an uncustomized shortcut that is not a search-bar item, or an uncustomized
        // folder, provided its icon is not an UnmatchingItemDrawable.
        val useCustomIcon =
            !IconUtils.isCustomized(item) && shortcutIcon !is UnmatchingItemDrawable && ((item is ShortcutItem) && !item.isSearchBarItem
                    || (item is Folder))

        // Parsed as (preference && eligible) || useCustomIcon. With the apply-all preference on,
        // every item except widgets and search-bar shortcuts is styled; with it off, only items
        // passing useCustomIcon are. Example: a customized shortcut is styled only when the
        // preference is on.
        val useStyle =
            LauncherPrefsKeys.IS_APPLY_ALL_ICON_STYLE.getValue(context) && (item !is AppWidgetItem && (item !is ShortcutItem || !item.isSearchBarItem)) || useCustomIcon

        // A null or empty theme name turns styling off whatever useStyle says.
        return if (useStyle && !themeName.isNullOrEmpty()) {
            if (shortcutIcon is FolderIconDrawable) {
                // The folder background is hidden under the style unless it is the error drawable,
                // which stays visible.
                if (shortcutIcon.background !is MyIconErrorDrawable) {
                    shortcutIcon.hideBackground = true
                }
            }

            IconStyleDrawable(
                themeName, shortcutIcon
            )
        } else {
            shortcutIcon
        }
    }

    inner class IconPreviewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconLabel: IconLabelView = view.findViewById(R.id.app_icon)

        init {
            iconLabel.setEnableBuiltInDrawableStateChange(false)
            view.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the item is being removed or a layout is
                // pending, so such clicks are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(items[position])
                }
            }
        }
    }

    companion object {
        const val DEFAULT_VIEW_TYPE = 0
    }
}
