/*
 * Fetches recommended icons for the item being edited and shows them in a paged grid, or a
 * try-again button when nothing could be loaded. The list is built on the IO dispatcher: optional
 * local entries first, then one entry per icon returned by the recommend request, then a trailing
 * "more" entry. Any exception during that build empties the whole list. Back on the caller's
 * context, an empty list switches the page to the retry state, and a non-empty one fills the grid
 * adapter and attaches its pages to the presenter.
 */
package com.quabevik.aqua.launcher.app.iconedit

import android.view.View
import com.quabevik.aqua.homepackbuzz.client.api.response.MyIconPageResponse
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.aqua.launcher.view.FixedGridAdapterView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.Logger
import myicondata.MyiconDataProviderConfig
import myicondata.MyiconUtils
import org.springframework.util.LinkedMultiValueMap
import repository.MyIconRepositoryImpl

internal suspend fun RecommendIconLoader.executes() {
    val items = withContext(Dispatchers.IO) {
        val items = mutableListOf<RecommendItem>()

        val (componentName, intent, backgroundMyiconId, myiconIds) =
            MyiconUtils.getSelectedIcon(context, item.parent as? AbsItem, item)
        val myIconRepository = LauncherApplication.Companion.getInstance().getRepositories().myIconRepository
        try {
            // page.size starts at 19 and drops by one for each local entry added ahead of the
            // server results, so with both resolve and custom data present the request asks for
            // 17.
            var count = 19
            if (params.getResolveData() != null) {
                items.add(ResolveDialog(params))
                count--
            }
            if (params.getCustomIconData() != null) {
                items.add(RecommendCustomItem(params))
                count--
            }

            // The cast sits inside the try, so a repository of another type is caught and logged
            // like any other failure.
            val repository = myIconRepository as MyIconRepositoryImpl
            val requestParams = LinkedMultiValueMap<String, String?>()
            requestParams.add("page.page", 1.toString())
            requestParams.add("page.size", count.toString())
            // The sort keys are still sent, with null values, so they always appear in the query
            // map.
            requestParams.add("page.sort", null)
            requestParams.add("page.sort.dir", null)
            if (componentName != null) {
                requestParams.add("componentName", componentName)
            }
            if (intent != null) {
                requestParams.add("intent", intent)
            }
            // -1L marks that no background icon is selected, so the key is then left out entirely.
            if (backgroundMyiconId != -1L) {
                requestParams.add("backgroundMyiconid", backgroundMyiconId.toString())
            }
            if (myiconIds != null) {
                // The key repeats once per id because the multi-value map keeps every value added
                // under the same key.
                for (myiconId in myiconIds) {
                    requestParams.add("myiconIds", myiconId.toString())
                }
            }

            val myiconList = repository.client.get("https:/api/v0/icon/recommend", requestParams, MyIconPageResponse::class.java)

            for (myiconResponse in myiconList) {
                val myitem = ImageData()

                // path() replaces any path on the base URI with the icon id, so each entry points
                // to that icon by id alone.
                myitem.uri = MyiconDataProviderConfig.MY_ICON_URL.buildUpon()
                    .path("" + myiconResponse.id).build().toString()
                myitem.width = myiconResponse.width
                myitem.height = myiconResponse.height
                myitem.dpi = myiconResponse.dpi
                myitem.type = "" + myiconResponse.type
                myitem.contentType = "myicon"
                myitem.isProhibited = myiconResponse.isProhibited

                items.add(RecommendIconItem(myitem, params))
            }

            // The "more" entry is appended only after the request and mapping succeed, so it never
            // appears alone.
            items.add(RecommendMoreItem())
        } catch (e: Exception) {
            Logger.logError(e)
            // Clearing drops any local entries already added, so a failed request leaves nothing
            // partial and the empty check below shows the retry state.
            items.clear()
        }

        return@withContext items
    }

    if (items.isEmpty()) {
        // show try again
        run {
            val presenter = holder.presenter
            val pageview = presenter.createView(holder.context)

            val progress = pageview.findViewById<View>(R.id.progress)
            val tryAgainBtn = pageview.findViewById<View>(R.id.try_again)

            progress.visibility = View.GONE
            tryAgainBtn.visibility = View.VISIBLE
            // The listener gets the progress and button views so that it can swap them back when a
            // retry starts.
            tryAgainBtn.setOnClickListener(TryAgainClickListener(holder, holder.context, progress, tryAgainBtn))
        }
    } else {
        // setting result data
        run {
            val presenter = holder.presenter

            val pageview = presenter.createView(holder.context)

            val gridAdapterView = pageview.findViewById<FixedGridAdapterView>(R.id.grid_adapter_view)
            gridAdapterView.visibility = View.VISIBLE

            val pagedView = gridAdapterView.pagedView
            // The page listener is added before the adapter and pages are attached.
            pagedView.pageChangeListeners.add(RecommendPageChangeListener(holder))

            pageview.findViewById<View>(R.id.progress).visibility = View.GONE

            // The adapter receives its own copy of the list.
            val adapter = com.quabevik.aqua.launcher.app.iconedit.RecommendIconAdapter(holder.context, ArrayList(items))
            gridAdapterView.setOnListItemClickListener(RecommendItemClickListener(holder, holder.context))
            gridAdapterView.setListAdapter(adapter)
            // Pages are attached only after the adapter is set, so the presenter sees a filled
            // grid.
            presenter.attachPages(holder.context, pagedView)
        }
    }
}
