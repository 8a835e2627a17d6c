/*
 * Shows a horizontal pager of home-screen previews, with one page for each chosen background plus
 * a trailing "add" page, all read live from ThemeMaterials.holder.backgrounds. instantiateItem
 * picks a layout by position and wraps it in a PreviewViewHolder or PlaceholderViewHolder. For a
 * background page it loads the cropped image, wires the crop and delete actions and applies sizes
 * from the PreviewCondition supplied by themeStyleProvider. Only the first page also gets preset
 * icons, widget thumbnails, labels and customized icons. Each page is the item view itself, and
 * every page is rebuilt when the data set changes.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview

import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quabevik.appwidget.TaggedClickListener
import com.quabevik.aqua.launcher.app.brinelor.CallbackClickListener
import com.quabevik.aqua.launcher.app.iconedit.util.ActionClickListener
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppItemMapping
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ChosenImage
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.buzzhome.R

import app.dispatch.PreviewCondition
import app.ult.tracking.IconChooserTracking

/**
 * themeStyleProvider is called again on each use, so sizes and flags reflect the current condition
 * rather than one captured at construction.
 */
class PreviewAdapter(
    val logger: IconChooserTracking,
    val themeStyleProvider: () -> PreviewCondition,
): PagerAdapter() {

    companion object {
        /**
         * Label TextViews whose text size is set on every background page; ids missing from a
         * layout are skipped.
         */
        val labelViewIds = setOf(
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
    }

    /**
     * Maps preview view ids to images and label ids; used only while building the first page.
     */
    val idResourceMap = PreviewIdResourceMap()

    /**
     * Halves the width of background pages and gives the add page full width, so the pager's
     * layout changes when this flips.
     */
    var isEditing: Boolean = false

    /**
     * One extra page for the add placeholder, capped at nine: 3 backgrounds give 4 pages, 9 give 9
     * with no add page, and 12 still give 9.
     */
    override fun getCount() = minOf(backgroundImages.size + 1, 9)

    /**
     * The add page is narrow (0.4) only when it exists, that is when the size is not 9, and
     * editing is off; e.g. 3 backgrounds, position 3, not editing gives 0.4.
     */
    override fun getPageWidth(position: Int): Float =
        if (!isEditing && backgroundImages.size != 9 && position == backgroundImages.size) {
            0.4f
        } else {
            if (isEditing) {
                // While editing, every other page gets half the themed width.
                themeStyleProvider().widthPercent * 0.5f
            } else {
                themeStyleProvider().widthPercent
            }
        }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        // Position 0 is checked before the add position, so the first background always uses the
        // distinct first-page layout.
        val layoutId = when (position) {
            0 -> R.layout.item_theme_builder_preview_1
            backgroundImages.size -> R.layout.item_theme_builder_preview_add
            else -> R.layout.item_theme_builder_preview
        }
        val holder = when (layoutId) {
            R.layout.item_theme_builder_preview_1,
            R.layout.item_theme_builder_preview -> PreviewViewHolder(inflater.inflate(layoutId, container, false))
            else -> PlaceholderViewHolder(inflater.inflate(R.layout.item_theme_builder_preview_add, container, false))
        }

        // The add page is the one at index backgroundImages.size, just after the last background.
        when (position) {
            backgroundImages.size -> {
                val placeholderViewHolder = holder as? PlaceholderViewHolder
                val el = placeholderViewHolder?.itemView
                // The add page is hidden once nine backgrounds exist or when custom buttons are
                // turned off by the theme.
                el?.visibility = if (((backgroundImages.size < 9) && themeStyleProvider().showCustomButtons)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                (holder.itemView.context as? FragmentActivity)?.let {
                    // Registered only when the context is a FragmentActivity; otherwise the tap
                    // area has no listener.
                    el?.findViewById<View>(R.id.tap_area)?.setOnClickListener(TaggedClickListener(this, it, 10))
                }
            }
            else -> {
                val holder = holder as? PreviewViewHolder
                // Position is below backgroundImages.size here, so it indexes a chosen image.
                val background = backgroundImages[position]
                if (holder != null) {
                    val builder = Glide.with(holder.backgroundView).asDrawable()
                        .load(Uri.parse(background.croppedUri))
                    // Center-crop fills the preview background without distortion whatever the
                    // cropped image's aspect ratio.
                    builder.apply(RequestOptions().centerCrop()).into(holder.backgroundView)
                    holder.cropView.setOnClickListener(
                        ActionClickListener(CropImageAction(this, holder, background), 1)
                    )
                    holder.deleteView.setOnClickListener(
                        CallbackClickListener(DeleteImageAction(this, holder, background), 1)
                    )
                    // config
                    with(themeStyleProvider()) {
                        // The three menu-bar buttons are resized to the same square side.
                        applyButtonSize(holder, this, R.id.buzz_button)
                        applyButtonSize(holder, this, R.id.app_drawer_button)
                        applyButtonSize(holder, this, R.id.menu_button)

                        with(holder.itemView) {
                            labelViewIds.map { findViewById<TextView>(it) }.filterNotNull().forEach {
                                // Text size is given in SP, so it follows the user's font scale.
                                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize)
                            }
                        }

                        // Only the first page gets a left margin, so the row starts inset from the
                        // screen edge.
                        if (position == 0) {
                            (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = holder.horizontalMargin
                        }

                        // Position 8 is the last page the nine-page cap allows, so it alone gets a
                        // right margin.
                        if (position == 8) {
                            (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin = holder.horizontalMargin
                        }

                        // el is the inner preview area, and the first-page lookups below search
                        // it, not the whole item view.
                        val el = holder.itemView.findViewById<View>(R.id.preview).apply {
                            setPadding(
                                previewPadding,
                                previewPadding,
                                previewPadding,
                                previewPadding
                            )
                        }

                        // The theme's showCustomButtons flag shows or hides the delete and crop
                        // controls together.
                        if (showCustomButtons) {
                            holder.deleteView.visibility = View.VISIBLE
                            holder.cropView.visibility = View.VISIBLE
                        } else {
                            holder.deleteView.visibility = View.GONE
                            holder.cropView.visibility = View.GONE
                        }

                        // Order matters below: presets go in first, then widget thumbnails, labels
                        // and customized icons overwrite them.
                        if (position == 0) {
                            holder.apply {
                                ThemeMaterials.holder.presetResources.let {
                                    idResourceMap.setImage(el, R.id.home_edit, it.menu)
                                    idResourceMap.setImage(el, R.id.camera, it.camera)
                                    idResourceMap.setImage(el, R.id.phone, it.phone)
                                    idResourceMap.setImage(el, R.id.line, it.message)
                                    idResourceMap.setImage(el, R.id.yahoo, it.yahoo)
                                    idResourceMap.setImage(el, R.id.yahoo_browser, it.browser)
                                    idResourceMap.setImage(el, R.id.mail, it.mail)
                                    idResourceMap.setImage(el, R.id.theme_gallery, it.theme)
                                    idResourceMap.setImage(el, R.id.setting, it.setting)
                                    idResourceMap.setImage(el, R.id.store, it.appStore)
                                    idResourceMap.setImage(el, R.id.clock, it.clockResource)
                                    idResourceMap.setImage(el, R.id.battery, it.batteryResource)
                                    idResourceMap.setImage(el, R.id.search, it.searchWidgetResource)
                                }
                                // Only the CLOCK, BATTERY and SEARCH widget keys map to preview
                                // views; other keys are dropped.
                                ThemeMaterials.holder.appWidgets.mapNotNull {
                                    val id = when (it.key) {
                                        "CLOCK" -> R.id.clock
                                        "BATTERY" -> R.id.battery
                                        "SEARCH" -> R.id.search
                                        else -> null
                                    } ?: return@mapNotNull null
                                    // Pairs each thumbnail URL with its view id so views missing
                                    // from the preview can be dropped next.
                                    it.value.thumbnailUrl to id
                                }.mapNotNull { (thumbnailUrl, id) ->
                                    el.findViewById<ImageView?>(id)?.to(thumbnailUrl)
                                }.forEach { (imageView, thumbnailUrl) ->
                                    Glide.with(imageView).load(thumbnailUrl).into(imageView)
                                }
                                // Label views are found through idResourceMap; icons without a
                                // mapped label view keep the layout's text.
                                ThemeMaterials.holder.appIcons.map { it.id to it.label }.forEach { (id, label) ->
                                    idResourceMap.labelViewId(id)?.let {
                                        el.findViewById<TextView>(it).text = label
                                    }
                                }
                                // Only customized icons replace the preset image; icons with no
                                // preview view are mapped to -1 and filtered out.
                                ThemeMaterials.holder.appIcons.filter {
                                    it.hasCustomized()
                                }.map { it.myIcon()?.drawable to (AppItemMapping.fromAppIcon(it)?.previewItemViewId ?: -1) }.filter {
                                    it.second != -1
                                }.forEach { (drawable, id) ->
                                    el.findViewById<ImageView?>(id)?.setImageDrawable(drawable)
                                }
                                // Delete is also hidden on the first page when only one background
                                // remains, so the last one cannot be removed here.
                                this.deleteView.visibility = if (showCustomButtons && ThemeMaterials.holder.backgrounds.size != 1) {
                                     View.VISIBLE
                                } else {
                                    View.GONE
                                }
                            }
                        }
                    }
                }
            }
        }

        // A position beyond the current child count is added at index 0; e.g. with 2 children,
        // position 5 goes in front.
        container.addView(holder.itemView, if(position > container.childCount) 0 else position)
        // The view itself is the page key, which isViewFromObject and destroyItem rely on.
        return holder.itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /**
     * Identity match, because instantiateItem returns the very view it added.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    /**
     * Read on each access, so count, widths and layouts always use the current list.
     */
    val backgroundImages: List<ChosenImage>
        get() = ThemeMaterials.holder.backgrounds

    /**
     * Sets width and height to menuBarButtonSize, making the button square; an absent layoutParams
     * leaves it unchanged.
     */
    fun applyButtonSize(holder: RecyclerView.ViewHolder, previewRatios: PreviewCondition, buttonId: Int) {
        holder.itemView.findViewById<View>(buttonId).layoutParams?.apply {
            height = previewRatios.menuBarButtonSize
            width = previewRatios.menuBarButtonSize
        }
    }

    /**
     * Marking every page as changed makes notifyDataSetChanged destroy and rebuild all pages, so
     * additions, deletions and crops show up.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
