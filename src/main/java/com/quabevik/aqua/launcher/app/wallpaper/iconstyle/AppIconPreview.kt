/*
 * Shows the items a ShortcutCollector gathers from the workspace model as a five-column grid of
 * icon previews, with a message when the list is empty. onCreateView collects the items, hands
 * that same list to an IconPreviewAdapter and registers the fragment in its IconStyleView's
 * refreshables. IconStyleView.refreshAll can then call refresh, which rebuilds the list in place.
 * Tapping a preview opens the icon editor of the home screen's footer editor view.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.iconedit.adapter.GridBorderItemDecoration
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.model.Workspace

class AppIconPreview : Fragment(), IconRefreshable {
    private lateinit var recyclerView: RecyclerView
    private lateinit var contentView: View

    private var iconAdapter: IconPreviewAdapter? = null
    /**
     * The adapter holds this same list, so refresh mutates it instead of reassigning it; a new
     * list would leave the adapter showing the old contents.
     */
    private var items: ArrayList<AbsItem> = arrayListOf()

    /**
     * Must be set before onCreateView, or the fragment is never registered for refreshes.
     */
    var iconStyleView: IconStyleView? = null

    private fun updateEmptyMessage() {
        contentView.findViewById<View>(R.id.app_icon_message).visibility =
            if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_app_icon_preview, container, false)
        // Registered only after contentView is assigned, because refresh calls updateEmptyMessage,
        // which reads contentView. The fixed key means a recreated view replaces the earlier
        // entry.
        iconStyleView?.refreshables?.put("AppIconPreview", this)

        val gridLayoutManager = GridLayoutManager(activity, 5)
        // If there is no workspace view or its tag is not a Workspace, result stays empty and the
        // empty message is shown.
        val result = ArrayList<AbsItem>()
        (LauncherApplication.getAppRuntime().workspaceView?.tag as? Workspace)
            ?.let { ModelTreeUtil.traverse(it, ShortcutCollector(result)) }

        items = result
        updateEmptyMessage()

        // Does nothing when the host is not a HomeActivity or has no footer editor view.
        iconAdapter = IconPreviewAdapter(contentView.context, items) { originItem ->
            (activity as? HomeActivity)?.findViewById<FooterEditorHomeScreenView>(R.id.footer_edit_home_screen_view)
                ?.openEditIcon(originItem)
        }
        recyclerView = contentView.findViewById<RecyclerView>(R.id.app_icon_gallery).apply {
            setHasFixedSize(true)
            layoutManager = gridLayoutManager
            addItemDecoration(GridBorderItemDecoration(5))
            adapter = iconAdapter
        }

        return contentView
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun refresh() {
        items.clear()
        val result = ArrayList<AbsItem>()
        (LauncherApplication.getAppRuntime().workspaceView?.tag as? Workspace)
            ?.let { ModelTreeUtil.traverse(it, ShortcutCollector(result)) }

        items.addAll(result)
        updateEmptyMessage()
        // Any part of the list may have changed, so every cell is rebound.
        iconAdapter?.notifyDataSetChanged()
    }
}
