/*
 * Fetches one page of homepacks from the remote API and converts each into a FenrevioItem. The
 * public counters carry the paging state across calls. currentPage picks the page to request.
 * After a successful response, currentPage, loadedPageCount and totalPages are updated, so
 * starting over means resetting them. Each homepack's icons are paired with their animated
 * versions through a map keyed by icon id.
 */
package com.quabevik.aqua.launcher.app.iconedit.service

import app.fenrevio.icons.ImageUris
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest
import com.quabevik.aqua.homepackbuzz.client.api.PageResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioResponse
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.iconedit.util.FenrevioItem
import com.quabevik.aqua.launcher.app.iconedit.util.FenrevioType
import com.quabevik.aqua.launcher.model.ImageData

/**
 * Loads one page of homepacks per call from either the bookmarked or the downloaded list, and
 * turns each fenrevio into a FenrevioItem with its icons.
 */
class FenrevioPageLoader {

    @JvmField var currentPage = 0
    @JvmField var totalPages = 0
    @JvmField var loadedPageCount = 0

    fun load(type: FenrevioType) : MutableList<FenrevioItem> {
        val runtime = LauncherApplication.AppRuntime.requireInstance()

        val api = runtime.homepackbuzzClient.api

        val pagedResult: PageResponse<FenrevioResponse> = when (type) {
            FenrevioType.BOOKMARK ->
                api.getMyIconsContainingBuzzedHomepacksByType(ImageUris.presetType, "all", PageRequest(currentPage, 20))
            else ->
                api.getMyIconsContainingDownloadedHomepacksByType(ImageUris.presetType, "all", PageRequest(currentPage, 20))
        }

        // These lines are reached only when the request returns; if it throws, currentPage stays
        // put and the next call asks for the same page. E.g. starting at 0, the first call fetches
        // page 0 with size 20 and leaves currentPage and loadedPageCount at 1.
        currentPage++
        totalPages = pagedResult.totalPages
        loadedPageCount++

        val result = mutableListOf<FenrevioItem>()
        pagedResult.content.forEach {
            val fenrevioId = it.id

            val iconList = mutableListOf<ImageData>()
            // Maps my-icon id to animated icon id; if two entries share a my-icon id, the later
            // one wins.
            val animatedIdMap = HashMap<Long, Long>()
            it.animatedMyicons.forEach { animatedResponse ->
                animatedIdMap[animatedResponse.myIconId] = animatedResponse.id
            }
            // Icons whose type differs from ImageUris.presetType are dropped, so a fenrevio can
            // end up with an empty icon list.
            it.myicons.forEach { response ->
                if (response.type.toString() == ImageUris.presetType) {
                    val data = ImageData()
                    // Uri.Builder.path replaces the whole path, so an icon with id 42 gets a uri
                    // whose path is just 42.
                    data.uri = ImageUris.myIconUri.buildUpon().path("" + response.id)
                        .build().toString()
                    data.width = response.width
                    data.height = response.height
                    data.dpi = response.dpi
                    data.type = "" + response.type
                    data.contentType = "myicon"

                    if (animatedIdMap.containsKey(response.id)) {
                        data.animatedUri = ImageUris.animatedMyIconUri.buildUpon()
                            .path("" + animatedIdMap.get(response.id)).build().toString()
                    }

                    data.isProhibited = response.isProhibited

                    iconList.add(data)
                }
            }

            result.add(FenrevioItem(fenrevioId.toString(), it.thumbnail, it.description, iconList))
        }

        return result
    }

}
