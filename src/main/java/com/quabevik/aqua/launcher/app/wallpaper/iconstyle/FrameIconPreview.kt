/*
 * Shows the available icon styles as a paged five-column grid, lets the user pick one, and reports
 * selection changes to the hosting activity. onCreateView builds the views and seeds
 * selectionTracker from preferences, then posts the first load. loadIcons resets state and starts
 * an IconStyleSyncTask whose callbacks post to the main handler to attach or extend the adapter or
 * show the error view. When scrolling reaches the end, IconLoadRunnable is posted, and
 * loadNextPage runs IconStyleInitTask for the next page. page, needRefresh, hasMore and adapter
 * are shared between these paths, and the lateinit views must be set by onCreateView before
 * loadIcons, setLoading or setNetworkError run.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.iconedit.adapter.GridBorderItemDecoration
import com.quabevik.aqua.launcher.app.iconloader.DispatchRunnable
import com.quabevik.aqua.launcher.app.iconloader.IconStyleInitTask
import com.quabevik.aqua.launcher.app.view.EndlessScrollListener
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.util.ThreadPoolManager
import logging.ErrorLogger
import app.workspaceedit.listeners.AbsEditMenuItem
import app.workspaceedit.listeners.SelectionChangeTracker
import app.workspaceedit.listeners.StyleSelection
import app.customtabs.service.IconStyleSyncTask
import java.util.concurrent.TimeUnit

/**
 * Implements IconRefreshable so the style view can reload the grid through refresh(); onCreateView
 * registers it under its own key.
 */
class FrameIconPreview : Fragment(), IconRefreshable {
    lateinit var contentView: View
    lateinit var recyclerView: RecyclerView
    lateinit var progress: ProgressBar
    lateinit var networkErrorView: View
    lateinit var checkBox: CheckBox
    lateinit var checkAllItem: View
    lateinit var applyButton: View
    lateinit var checkAllItemShadow: View

    /**
     * Written by setNetworkError together with the error view's visibility.
     */
    @JvmField var networkError = false
    var styleChangeListener: IconStyleChangeListener? = null
    var iconStyleView: IconStyleView? = null
    /**
     * Holds the selection read from preferences at load time as oldValue and the one after the
     * latest pick as newValue; its hasChanged result is passed to the listener on cancel and on
     * each change.
     */
    var selectionTracker = SelectionChangeTracker(0)
    var syncTask: IconStyleSyncTask? = null
    val handler = Handler(Looper.getMainLooper())
    var adapter: IconStyleAdapter? = null
    /**
     * Starts at 1. The result callback shows page * 15 styles, and loadNextPage raises it before
     * asking for the next page.
     */
    var page = 1
    /**
     * Set by loadIcons. When false, the whole result list is shown at once and the scroll listener
     * starts no page loads.
     */
    var needRefresh = false
    /**
     * Turns false once the shown slice reaches the end of the deduplicated list, which stops
     * further page loads.
     */
    var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the host activity does not implement the listener, and then every listener
        // call below is skipped.
        styleChangeListener = activity as? IconStyleChangeListener
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_icon_style_preview, container, false)

        // Does nothing if iconStyleView has not been set before the view is created.
        iconStyleView?.refreshables?.put("FrameIconPreview", this)
        val widgetApplyButton = Widget(this)

        val ctx = context
        val iconStyle = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(ctx)
        val applyAllIconStyle = LauncherPrefsKeys.isApplyAllIconStyle.getValue(ctx)
        // The saved style seeds both sides of the tracker below, so the tracker starts with old
        // and new equal until an item is picked.
        val oldSelection = StyleSelection(iconStyle, applyAllIconStyle)
        checkBox = contentView.findViewById<CheckBox>(R.id.check_apply_all_theme).apply {
            this.isChecked = applyAllIconStyle
        }

        checkAllItem = contentView.findViewById(R.id.check_all_icon_style)
        checkAllItemShadow = contentView.findViewById(R.id.shadow)

        contentView.findViewById<View>(R.id.check_all_icon_style)?.setOnClickListener(com.quabevik.aqua.launcher.app.wallpaper.iconstyle.AllCheckClickListener(this))
        networkErrorView = contentView.findViewById(R.id.style_icon_network_error_view)
        progress = contentView.findViewById(jp.co.weltalin.android.customlog.R.id.progress)

        // Cancel calls the listener with its first flag false. The callback it passes hands the
        // tracked selection to notifyIfChanged, which applies it to the context.
        contentView.findViewById<View>(jp.co.weltalin.android.customlog.R.id.cancel_button)?.apply {
            setOnClickListener {
                styleChangeListener?.let {
                    it.onStyleChanged(false, false, selectionTracker.hasChanged()) {
                        selectionTracker.notifyIfChanged { selection -> (selection as StyleSelection).apply(contentView.context) }
                    }
                }
            }
        }
        // Stays disabled until the tracker's change handler enables it.
        applyButton = contentView.findViewById<View>(R.id.apply_button).apply {
            isEnabled = false
            // Keeps the style the tap stored and leaves the screen (the listener is told with no undo).
            setOnClickListener(IconStyleClickListener(this@FrameIconPreview, 2))
        }

        // Five columns, matching the five passed to GridBorderItemDecoration.
        val gridLayoutManager = GridLayoutManager(activity, 5)

        // Items of view type 1 take the whole row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter?.getItemViewType(position) == 1) 5 else 1
            }
        }

        recyclerView = contentView.findViewById<RecyclerView>(R.id.style_icon_gallery).apply {
            setHasFixedSize(true)
            layoutManager = gridLayoutManager
            addItemDecoration(GridBorderItemDecoration(5))
            addOnScrollListener(EndlessScrollListener(gridLayoutManager) {
                // A load starts only when paging is on, more styles remain, and the loading item
                // is not already in the list. This keeps one load at a time. With no adapter, the
                // last test passes.
                val loadMore = this@FrameIconPreview.needRefresh && hasMore && ((this@FrameIconPreview.adapter == null || this@FrameIconPreview.adapter?.run { items.contains(loadingItem) } == false))
                if (loadMore) {
                    // Move the loading item to the end of the list while the next page loads
                    this@FrameIconPreview.adapter?.apply {
                        items.remove(loadingItem)
                        items.add(loadingItem)
                        notifyItemInserted(items.size - 1)
                    }
                    // The load itself runs REFRESH_DELAY_MS later on the view's queue; nothing is
                    // posted if the view is gone.
                    view?.postDelayed(IconLoadRunnable(this@FrameIconPreview, 1), REFRESH_DELAY_MS)
                }
                // The listener gets the negation of whether a load was started.
                !loadMore
            })
        }

        oldSelection.also {
            selectionTracker.oldValue = it
            selectionTracker.newValue = it
        }.apply {
            // Each change enables the apply button and reports to the listener with the first flag
            // true.
            selectionTracker.setOnChange {
                applyButton.isEnabled = true
                styleChangeListener?.let {
                    it.onStyleChanged(true, false, selectionTracker.hasChanged()) { selectionTracker.notifyIfChanged { selection -> (selection as StyleSelection).apply(contentView.context) } }
                }
            }
        }

        contentView.findViewById<TextView>(R.id.itemicon_error_title).apply { text = contentView.context.getString(R.string.wallpaper_browse_network_connection_error_msg_title) }
        contentView.findViewById<ImageView>(R.id.itemicon_error_image).apply { setImageResource(R.drawable.noti_icon_1) }
        contentView.findViewById<TextView>(R.id.itemicon_error_message).apply {
            text = contentView.context.getString(R.string.itemicon_network_connection_error_msg)
            visibility = View.INVISIBLE
            // The message is hidden and collapsed to zero height, so only the title, image and
            // retry button take space.
            height = 0
        }
        contentView.findViewById<Button>(R.id.itemicon_retry_button).apply {
            text = contentView.context.getString(R.string.itemicon_network_connection_error_retry_button_title)
            // Retry reruns loadIcons, which also hides the error view.
            setOnClickListener(FramePreviewClickListener())
        }
        // The first load of the style list, once the page is set up.
        handler.post(ButtonStateRunnable(this, 0))
        return contentView
    }

    override fun refresh() {
        loadIcons()
    }

    /**
     * INVISIBLE keeps the grid's layout space while the spinner shows.
     */
    fun setLoading(loading: Boolean) {
        progress.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        recyclerView.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        checkAllItem.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        checkAllItemShadow.visibility = if (loading) View.INVISIBLE else View.VISIBLE

    }

    /**
     * Uses GONE, unlike setLoading, so the error view can take the grid's space.
     */
    fun setNetworkError(error: Boolean) {
        networkError = error
        networkErrorView.visibility = if (error) View.VISIBLE else View.GONE
        recyclerView.visibility = if (error) View.GONE else View.VISIBLE
        checkAllItem.visibility = if (error) View.GONE else View.VISIBLE
        checkAllItemShadow.visibility = if (error) View.GONE else View.VISIBLE
    }

    /**
     * The listener is set before the adapter is installed, so picks from the first bind reach
     * itemSelectListener.
     */
    fun attachAdapter(adapter: IconStyleAdapter) {
        adapter.listener = itemSelectListener
        this.adapter = adapter
        recyclerView.adapter = adapter
    }

    /**
     * Wraps a click listener that reports the tracked change to the style listener, the same way
     * the cancel button does.
     */
    internal inner class Widget(private val frameIconPreView: FrameIconPreview) {

        inner class AllCheckClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                frameIconPreView.styleChangeListener?.let {
                    it.onStyleChanged(false, false, frameIconPreView.selectionTracker.hasChanged()) {
                        frameIconPreView.selectionTracker.notifyIfChanged { selection -> (selection as StyleSelection).apply(frameIconPreView.contentView.context) }
                    }
                }
            }
        }

    }

    /**
     * Reads the style back from preferences rather than from the adapter, so the pick must already
     * be stored when this runs. It then invokes the tracker's change handler directly.
     */
    val itemSelectListener = object : IconStyleAdapter.ItemSelectListener {
        override fun onSelected() {
            val ctx = context
            val iconStyle = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(ctx)
            val applyAllIconStyle = LauncherPrefsKeys.isApplyAllIconStyle.getValue(ctx)
            selectionTracker.newValue = StyleSelection(iconStyle, applyAllIconStyle)
            selectionTracker.apply {
                onChange?.invoke()
            }
        }
    }

    inner class FramePreviewClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            loadIcons()
        }
    }

    /** Loads the next page of styles, if there is one (IconLoadRunnable). */
    fun loadNextPage() {
        if (hasMore) {
            page++
            val context = view?.context ?: return
            // Nothing runs when no sync task exists yet. The task receives the current sync task,
            // whose callbacks then extend the adapter.
            syncTask?.apply { ThreadPoolManager.getGeneralExecutor().execute(IconStyleInitTask(this, context, page)) }
        }
    }

    fun loadIcons() {
        // With no adapter, the result callback builds a new adapter from the first slice instead
        // of appending to the old one.
        adapter = null
        val ctx = context
        val iconStyle = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(ctx)
        val applyAllIconStyle = LauncherPrefsKeys.isApplyAllIconStyle.getValue(ctx)
        val oldSelection = StyleSelection(iconStyle, applyAllIconStyle)
        checkBox.isChecked = applyAllIconStyle
        // Reloading drops any pending pick: apply is disabled and both tracker sides are reset to
        // the saved style.
        applyButton.isEnabled = false

        setNetworkError(false)

        oldSelection.also {
            selectionTracker.oldValue = it
            selectionTracker.newValue = it
        }

        val lastIconStyleLoaded = LauncherPrefsKeys.WSEDIT_LAST_ICONSTYLELIST_UPDATED_TIME.getValue(context)
        val current = System.currentTimeMillis()
        // Example: last load at 1000, interval 500, now 1600 gives 1600 > 1500, so the list is
        // reloaded.
        val iconstyle_refresh_interval = contentView.context.resources.getInteger(R.integer.iconstyle_refresh_interval)

        // Reload when nothing is shown yet or the last full load is older than the refresh interval
        needRefresh = adapter?.items.isNullOrEmpty()
                || current > lastIconStyleLoaded + iconstyle_refresh_interval
        hasMore = needRefresh

        setLoading(true)

        // The first callback gets the style list, the second shows the network error, and the
        // third redraws the adapter. Each puts its view work on the main handler.
        syncTask = IconStyleSyncTask(contentView.context, { result: Any? ->
            @Suppress("UNCHECKED_CAST") val it = result as List<AbsEditMenuItem>
            // Loading is cleared for any result, even an empty one, and an empty list leaves the
            // grid unchanged.
            handler.post {
                setLoading(false)
                setNetworkError(false)
            }
            if (it.isNotEmpty()) {
                handler.post {

                    if (needRefresh) {
                        // distinctBy keeps the first style for each getItemId2 value.
                        val wsEditItems =
                            it.asSequence().distinctBy { style ->
                                style.getItemId2()
                            }.toList()
                        // Icons are shown 15 per page
                        val endIndex = (page * 15).coerceAtMost(wsEditItems.size)

                        // With page 2 and 40 distinct styles, endIndex is 30; with 20 styles it is
                        // 20. A new adapter gets the styles from index 0 up to endIndex.
                        if (adapter == null) {
                            attachAdapter(IconStyleAdapter(contentView.context, wsEditItems.subList(0, endIndex)))
                        } else {
                            // Example: an item count of 16 on page 2 with 40 styles gives a start
                            // of 15, so styles 15 to 29 are appended.
                            val startIndex = adapter!!.itemCount - 1
                            hasMore = endIndex != wsEditItems.size
                            adapter?.apply {
                                // The loading item is removed before appending, and styles already
                                // in the adapter are skipped.
                                wsEditItems.subList(startIndex, endIndex).also { items.remove(loadingItem) }.filter { !items.contains(it) }.forEach { items.add(it) }
                            }

                            if (!hasMore) {
                                // The time is stored only after the last page, so the interval
                                // check in loadIcons counts from a completed load.
                                LauncherPrefsKeys.WSEDIT_LAST_ICONSTYLELIST_UPDATED_TIME.setValue(
                                    context,
                                    System.currentTimeMillis()
                                )
                            }
                            try {
                                // Exceptions from the redraw are logged and not rethrown.
                                adapter?.notifyDataSetChanged()
                            } catch (e: Exception) {
                                ErrorLogger.log(e)
                            }
                        }
                    } else {
                        // Without paging, the whole result list goes into a new adapter at once.
                        attachAdapter(IconStyleAdapter(contentView.context, it))
                    }
                }
            }
            // The result callback must return Unit.
            Unit
        }, {
            // Failure hides the spinner and shows the error view with its retry button.
            handler.post {
                setLoading(false)
                setNetworkError(true)
            }
        }, {
            handler.post {
                // Redraws the current adapter and does nothing if there is none.
                adapter?.notifyDataSetChanged()
            }
        }).also {
            // Hands the task and needRefresh to DispatchRunnable on the general executor.
            ThreadPoolManager.getGeneralExecutor().execute(DispatchRunnable(needRefresh, it))
        }
    }

    companion object {
        @JvmField
        val REFRESH_DELAY_MS = TimeUnit.MILLISECONDS.toMillis(100)
        const val DEFAULT_INDEX = 0
    }
}
