/*
 * Fetches recommended my-icons for one launcher item, page by page, 30 per page. The first call
 * derives a SelectedIcon from the item and from the Panel or Dock holding it, and caches it in
 * selectedIcon. Later calls reuse that cache whatever item they pass, so switching items needs
 * selectedIcon set back to null and the counters reset. Each page's responses become IconData
 * wrapping an ImageData with a my-icon uri.
 */
package com.quabevik.aqua.launcher.app.iconedit.service

import android.content.Context
import android.content.Intent
import app.fenrevio.icons.IconUtils
import app.fenrevio.icons.ImageUris
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest
import com.quabevik.aqua.homepackbuzz.client.api.PageResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.MyIconResponse
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.iconedit.util.IconData
import com.quabevik.aqua.launcher.app.myicon.SelectedIcon
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AbsItemContainer
import com.quabevik.aqua.launcher.model.ApplicationData
import com.quabevik.aqua.launcher.model.Dock
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.ShortcutItem

class RecommendedIconLoader {

    var totalPages = 0
    var loadedPageCount = 0

    var currentPage = 0
    var selectedIcon: SelectedIcon? = null

    fun loadRecommendedIcons(item: AbsItem): MutableList<IconData> {
        val runtime = LauncherApplication.AppRuntime.requireInstance()
        val layouts = runtime.workspaceView
        val api = runtime.homepackbuzzClient.api

        // Without a workspace view there is no Context for createDataFromAbsItem, so an empty list
        // is returned and no counter moves.
        if (layouts == null) {
            return mutableListOf()
        }

        if (selectedIcon == null) {
            // If no Panel is found, the Dock lookup is tried; any result that isn't an
            // AbsItemContainer becomes null through the safe cast below.
            var context = ModelTreeUtil.findItemContainer(item, Panel::class.java)
            if (context !is Panel) {
                context = ModelTreeUtil.findItemContainer(item, Dock::class.java)
            }

            val result = createDataFromAbsItem(layouts.context, context as? AbsItemContainer, item)
            selectedIcon = result
        }

        if (selectedIcon != null) {
            // uriString holds the flattened component name or "#folder", name holds the intent uri
            // string, myiconId holds the panel background id and fenrevioIds holds the ids used by
            // shortcuts in the container; each is set only when createDataFromAbsItem found it.
            val componentName = selectedIcon!!.uriString
            val intent = selectedIcon!!.name
            val backgroundMyiconId = selectedIcon!!.myiconId
            val myiconIds = selectedIcon!!.fenrevioIds

            // Optional fields are sent only when the SelectedIcon has them. The page size here is
            // 30, against 20 in FenrevioPageLoader.
            val pagedResult: PageResponse<MyIconResponse> = api.getRecommandedMyIcons(
                componentName, intent, backgroundMyiconId, myiconIds, PageRequest(currentPage, 30))
            // The counters advance only after the request returns.
            currentPage++
            totalPages = pagedResult.totalPages
            loadedPageCount++

            val dataList = mutableListOf<IconData>()
            // Unlike FenrevioPageLoader, no type filter or animated uri is applied, so every
            // response is kept.
            pagedResult.content.forEach { response ->
                val data = ImageData()
                data.uri = ImageUris.myIconUri.buildUpon().path(response.id.toString())
                    .build().toString()
                data.width = response.width
                data.height = response.height
                data.dpi = response.dpi
                data.type = "" + response.type
                data.contentType = "myicon"
                data.isProhibited = response.isProhibited
                dataList.add(IconData(data))
            }

            return dataList
        }

        return mutableListOf()
    }

    /**
     * Gathers the request keys in three independent steps: the Panel background id, the item's own
     * component and intent, then every my-icon id used by shortcuts under container. A Dock
     * container skips the first step.
     */
    fun createDataFromAbsItem(
        context: Context,
        container: AbsItemContainer?,
        absItem: AbsItem
    ): SelectedIcon {
        val result = SelectedIcon()
        val myIconIds = HashSet<Long>()

        if (container is Panel) {
            container.background?.run {
                if (this is Icon.MyIcon) {
                    uri?.let {
                        if (IconUtils.isMyIconUri(it)) {
                            // The id is the first path segment, so a path of /123 gives 123; a
                            // non-numeric segment ends the run block and leaves myiconId unset.
                            val pageId = it.pathSegments[0]
                            try {
                                result.myiconId = pageId.toLong()
                            } catch (e: NumberFormatException) {
                                return@run
                            }
                        }
                    }
                }
            }
        }

        if (absItem is ShortcutItem) {
            val shortcut = absItem.newCopy()

            val componentName = shortcut.componentName
            if (componentName != null) {
                result.uriString = componentName.flattenToShortString()
            }
            // For a non-application shortcut whose intent carries CATEGORY_LAUNCHER and an
            // explicit component, application data for that component is rebuilt and refreshed
            // before the intent is read.
            if (!shortcut.isApplication) {
                val shortcutIntent = shortcut.intent

                if (shortcutIntent != null) {
                    val category = shortcutIntent.categories
                    if (category != null
                        && category.contains(Intent.CATEGORY_LAUNCHER)
                    ) {
                        val fileComponentName = shortcutIntent.component
                        if (fileComponentName != null) {
                            val applicationData = ApplicationData(fileComponentName)
                            try {
                                applicationData.refresh(context)
                                shortcut.applicationData = applicationData
                            } catch (e: RuntimeException) {
                                // the copy keeps its previous application data
                            }
                        }
                    }
                }
            }

            val shortcutIntent = shortcut.intent
            if (shortcutIntent != null) {
                // toUri(0) serialises the intent into a uri string, which the API receives as the
                // name parameter.
                result.name = shortcutIntent.toUri(0)
            }

        } else if (absItem is Folder) {
            result.uriString = "#folder"
            result.name = "#folder"
        }

        // A shortcut adds nothing when its custom icon isn't a my-icon or its last segment isn't a
        // number; the set drops repeats.
        ModelTreeUtil.traverse(container) { _, item ->
            if (item is ShortcutItem) {
                val background = item.customIcon

                // A my-icon uri ends with the icon id (myicon://.../<id>).
                if (background is Icon.MyIcon) {
                    background.uri.lastPathSegment?.toLongOrNull()?.let { myIconIds.add(it) }
                }
            }
        }

        // E.g. shortcuts with icon ids 5, 5 and 9 give the set {5, 9} and a two-element array in
        // set order; with no ids, fenrevioIds keeps its default.
        val size = myIconIds.size
        if (size > 0) {
            val fenrevioIds = LongArray(size)

            var j = 0
            for (id in myIconIds) {
                if (j < size) {
                    fenrevioIds[j] = id
                }
                j++
            }
            result.fenrevioIds = fenrevioIds
        }

        return result
    }

}
