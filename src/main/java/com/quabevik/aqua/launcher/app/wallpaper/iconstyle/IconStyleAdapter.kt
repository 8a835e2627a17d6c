/*
 * Backs the icon-style picker: the caller's menu items with one extra entry inserted at the front
 * for the style currently in use. The constructor builds that list and resets the shared
 * selectedPosition. getItemViewType gives position 0 the in-use layout, position 1 the none
 * layout, LoadingItem entries a loading row and everything else the default layout.
 * onBindViewHolder lets each EditMenuItem bind its own view and icon, highlights a Checkable item
 * only when it is checked and at selectedPosition, and forwards clicks to listener through
 * PresetClickListener.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preset.PresetClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import app.fenrevio.icons.IconUtils
import app.workspaceedit.listeners.Checkable
import app.workspaceedit.listeners.IconStyleItem
import app.workspaceedit.listeners.EditMenuItem

open class IconStyleAdapter constructor(
    context: Context?,
    listItem: List<EditMenuItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<EditMenuItem>()
    private var inflater: LayoutInflater
    var listener: ItemSelectListener? = null
    /**
     * When this entry is in items beyond position 1, it gets the loading layout, and
     * onBindViewHolder skips it.
     */
    val loadingItem: LoadingItem = LoadingItem()

    init {
        inflater = LayoutInflater.from(context)

        items.addAll(listItem)

        val currentIconThemeName =
            LauncherApplication.getAppRuntime().workspaceView?.displayOptions?.themeName
        // Null when there is no workspace view or theme name, or when IconUtils finds no style
        // name for the theme.
        val iconStyleName = currentIconThemeName?.let { IconUtils.getIconStyleName(it) }

        // Position 0 holds the icon style currently in use
        if (iconStyleName == null) {
            // With no known style, the first entry is duplicated at position 0, so listItem must
            // be non-empty here or this throws IndexOutOfBoundsException. Example: [A, B] becomes
            // [A, A, B].
            items.add(0, items[0])
        } else {
            // This branch needs a non-null context. The item's callback rebinds the whole list.
            items.add(0, IconStyleItem(iconStyleName, context!!) {
                notifyDataSetChanged()
            })
        }
        // selectedPosition lives in the companion, so building any adapter clears the highlight
        // for all of them.
        selectedPosition = -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_LOADING -> LoadingHolder(
                inflater.inflate(
                    R.layout.wallpaper_browse_item_loading,
                    parent,
                    false
                )
            )
            VIEW_TYPE_USING -> IconStyleHolder(
                inflater.inflate(
                    R.layout.adapter_item_icon_style_using,
                    parent,
                    false
                )
            )
            VIEW_TYPE_NONE -> IconStyleHolder(
                inflater.inflate(
                    R.layout.adapter_item_icon_style_none,
                    parent,
                    false
                )
            )
            IconStyleHolder.DEFAULT_VIEW_TYPE -> IconStyleHolder(
                inflater.inflate(
                    R.layout.adapter_item_icon_style,
                    parent,
                    false
                )
            )
            else -> IconStyleHolder(
                inflater.inflate(
                    R.layout.adapter_item_icon_style,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is IconStyleHolder) {
            item.bindView(holder.view)
            holder.iconImage.setImageDrawable(item.getIcon(holder.view.context))
            if (item is Checkable) {
                // Both checks are needed: a checked item at another position, such as the
                // duplicate at 0, keeps the plain background.
                if (item.isChecked() && position == selectedPosition) {
                    holder.iconStyleLayout.setBackgroundResource(R.drawable.bg_selector_recommend_icon_bg_using)
                } else {
                    holder.iconStyleLayout.setBackgroundResource(R.drawable.bg_selector_recommend_icon_bg)
                }
            }
            // The listener gets the position captured at bind time.
            holder.view.setOnClickListener(PresetClickListener(position, item, listener))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            (position == 0) -> {
                VIEW_TYPE_USING
            }
            (position == 1) -> {
                VIEW_TYPE_NONE
            }
            (position >= 0 && position < items.size) && (items[position] is LoadingItem) -> {
                VIEW_TYPE_LOADING
            }
            else -> IconStyleHolder.DEFAULT_VIEW_TYPE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class IconStyleHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val iconImage: ImageView = view.findViewById(R.id.image)
        val iconStyleLayout: ConstraintLayout = view.findViewById(R.id.icon_style)

        companion object {
            const val DEFAULT_VIEW_TYPE = 0
        }
    }

    /**
     * Has no bindings; onBindViewHolder binds only IconStyleHolder.
     */
    class LoadingHolder(view: View) : RecyclerView.ViewHolder(view)

    fun interface ItemSelectListener {
        fun onSelected()
    }

    @Suppress("EmptyFunctionBlock")
    class LoadingItem : EditMenuItem {
        override fun getIcon(context: Context): Drawable? {
            return null
        }

        override fun onClick(view: View?) {
        }

        override fun getLayout(): Int = R.layout.wallpaper_browse_item_loading

        override fun getTitle(resources: Resources): CharSequence {
            return ""
        }

        override fun bindView(view: View?) {
        }
    }

    /**
     * The view-type values 0 to 3 must stay distinct, so RecyclerView keeps a separate holder pool
     * for each layout.
     */
    companion object {
        private const val VIEW_TYPE_LOADING = 1
        private const val VIEW_TYPE_NONE = 3
        private const val VIEW_TYPE_USING = 2
        /**
         * Static and shared by every adapter instance; -1 means no item is highlighted.
         */
        @JvmField
        var selectedPosition: Int = -1
    }
}
