/*
 * Lists the installed activities that handle ACTION_SET_WALLPAPER below one header row, built on
 * the loading, content and empty flow of WallpaperListFragment. onCreateView inflates the layout
 * and caches the three views that the base class's getters return. The base class then runs
 * AppListLoadingCallback.load through its loader and passes the resulting items to createAdapter,
 * which renders them with ItemViewFactory. Each AppItem carries one shared AppLaunchListener. Both
 * load hooks are empty, so only the base class changes visibility.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.view.ConsumeTouchListener
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.appwidget.ActionClickListener
import app.cache.SystemUtil

class WallpaperAppListFragment: WallpaperListFragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Assigned in onCreateView. Reading it through the getters before then throws
     * UninitializedPropertyAccessException, so loading must not start before the view exists.
     */
    private lateinit var recyclerView: RecyclerView

    private lateinit var loadingView: View

    private lateinit var emptyView: ViewGroup

    override fun createAdapter(
        items: List<WallpaperListItem>,
        loadingCallback: ListLoadingCallback
    ): WallpaperListAdapter {
        // The loadingCallback is not passed to the adapter. Row layouts depend only on
        // ItemViewFactory's split between the header and other items.
        return WallpaperListAdapter(items, 0, ItemViewFactory())
    }

    override fun createLoadingCallback(): ListLoadingCallback {
        return AppListLoadingCallback()
    }

    override fun getEmptyView(): ViewGroup {
        return emptyView
    }

    override fun getLoadingView(): View {
        return loadingView
    }

    override fun getRecyclerView(): RecyclerView {
        return recyclerView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The base implementation already starts one load; this starts another.
        super.onActivityCreated(savedInstanceState)
        startLoading()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.wallpaper_browse_wallpaper_app_list_fragment, container, false)
        root.setOnTouchListener(ConsumeTouchListener.INSTANCE_0)

        recyclerView = root.findViewById<RecyclerView>(R.id.wallpaper_grid).apply {
            // A LinearLayoutManager lays out one row per item in a single column, even though the
            // view id says grid.
            layoutManager = LinearLayoutManager(activity)
        }

        loadingView = root.findViewById<View>(R.id.wallpaper_page_loading)
        emptyView = root.findViewById<ViewGroup>(R.id.wallpaper_page_empty_container)

        return root
    }

    override fun onListLoaded(
        recyclerView: RecyclerView?,
        loadingCallback: ListLoadingCallback?
    ) {
        // no-op
    }

    override fun onListLoadFailed(
        throwable: Throwable?,
        group: ViewGroup,
        loadingCallback: ListLoadingCallback?
    ) {
        //no-op
    }


    inner class AppListLoadingCallback: ListLoadingCallback() {

        // A header item first, then one item per activity that handles SET_WALLPAPER.
        override fun load(): List<WallpaperListItem> {
            val items = mutableListOf<WallpaperListItem>()

            // The header is added before the activity check, so a detached fragment still returns
            // a one-item list rather than an empty one.
            items.add(HeaderItem(getItemContext()))

            val context = activity ?: return items
            val packageManager = context.packageManager
            val intent = Intent(Intent.ACTION_SET_WALLPAPER)
            // A null query result also returns only the header. If three activities match, the
            // list has four items: the header plus one per activity.
            val appList = SystemUtil.queryLauncherActivities(packageManager, intent, 0) ?: return items

            // One listener is shared by all rows. It reads the fragment's activity only when a row
            // is tapped.
            val listener = AppLaunchListener(this@WallpaperAppListFragment)

            for (info in appList) {
                // The label and icon are loaded through the PackageManager during load, not during
                // bind. The ComponentName pairs the package with the activity class, so it names
                // the exact activity to hand on.
                items.add(
                    AppItem(
                        getItemContext(),
                        info.loadLabel(packageManager).toString(),
                        info.loadIcon(packageManager),
                        ComponentName(
                            info.activityInfo.packageName,
                            info.activityInfo.name
                        ),
                        listener
                    )
                )
            }

            return items
        }
    }

    /**
     * The header shows only its static layout, so it has no data to bind.
     */
    class HeaderItem(context: WallpaperListItem.ItemContext) : WallpaperListItem(context, 0L) {

        override fun bind(viewHolder: RecyclerView.ViewHolder) {
            // no-op
        }

        class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }

    class AppItem(
        context: WallpaperListItem.ItemContext,
        val label: String,
        val icon: Drawable,
        val componentName: ComponentName,
        val listener: OnAppClickListener
    ) : WallpaperListItem(context, 0L) {

        /**
         * The cast throws ClassCastException if this item is ever bound to a holder that is not an
         * AppViewHolder. ItemViewFactory gives that holder to every item that is not a header.
         */
        override fun bind(viewHolder: RecyclerView.ViewHolder) {
            val holder = viewHolder as AppViewHolder
            // The click listener is set on every bind because recycled holders still carry the
            // previous item's listener. Replacing it makes a tap refer to this item.
            holder.itemView.setOnClickListener(ActionClickListener(this, 29))
            holder.iconView.setImageDrawable(icon)
            holder.labelView.text = label
        }

        class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * The views are looked up once, when the holder is created, and reused on every bind.
             */
            val iconView: ImageView = itemView.findViewById(R.id.app_icon)
            val labelView: TextView = itemView.findViewById(R.id.app_name)

        }

        interface OnAppClickListener {
            fun onAppSelected(componentName: ComponentName)
        }
    }
}
