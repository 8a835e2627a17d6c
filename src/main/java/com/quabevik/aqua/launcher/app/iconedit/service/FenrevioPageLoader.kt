package com.quabevik.aqua.launcher.app.iconedit.service

import api.PageRequest
import api.PagedResult
import api.RestApiClient
import app.fenrevio.icons.ImageUris
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioPageResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.PageableUriVariables
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.iconedit.util.FenrevioItem
import com.quabevik.aqua.launcher.app.iconedit.util.FenrevioType
import com.quabevik.aqua.launcher.model.ImageData

/**
 * Loads one page of homepacks per call from either the bookmarked or the downloaded list, and
 * turns each fenrevio into a FenrevioItem with its icons.
 */
class FenrevioPageLoader {

    /**
     * Zero-based page index sent with the next request. It advances only after a request returns.
     */
    var currentPage = 0
    var totalPages = 0
    var loadedPageCount = 0

    /**
     * Each call fetches page currentPage with 20 homepacks and then moves on, so repeated calls
     * walk through the list.
     */
    fun load(type: FenrevioType) : MutableList<FenrevioItem> {
        val runtime = LauncherApplication.AppRuntime.requireInstance()

        val apiProvider = runtime.homepackbuzzClient.apiServiceProvider

        val pagedResult: PagedResult<FenrevioResponse>
        when (type) {
            FenrevioType.BOOKMARK -> {
                val client = apiProvider as RestApiClient
                val uriVariables: HashMap<String, Any> = PageableUriVariables(PageRequest(currentPage, 20))
                uriVariables["projection"] = "all"
                uriVariables["type"] = ImageUris.presetType
                pagedResult = client.restTemplate.getForObject(
                    "https:/api/v0/auth/getMyIconsContainingBuzzedHomepacksByType?projection={projection}&type={type}&page.page={page.page}&page.size={page.size}&page.sort={page.sort}&page.sort.dir={page.sort.dir}",
                    FenrevioPageResponse::class.java,
                    uriVariables
                )
            }
            else -> {
                val client = apiProvider as RestApiClient
                val uriVariables: HashMap<String, Any> = PageableUriVariables(PageRequest(currentPage, 20))
                uriVariables["projection"] = "all"
                uriVariables["type"] = ImageUris.presetType
                pagedResult = client.restTemplate.getForObject(
                    "https:/api/v0/auth/getMyIconsContainingDownloadedHomepacksByType?projection={projection}&type={type}&page.page={page.page}&page.size={page.size}&page.sort={page.sort}&page.sort.dir={page.sort.dir}",
                    FenrevioPageResponse::class.java,
                    uriVariables
                )
            }
        }

        // The counters move only after getForObject returns, so a request that throws asks for the
        // same page next time.
        currentPage++
        totalPages = pagedResult.totalPages
        loadedPageCount++

        val result = mutableListOf<FenrevioItem>()
        pagedResult.forEach {
            val fenrevioId = it.id

            val iconList = mutableListOf<ImageData>()
            // Maps an icon id to the id of its animated counterpart.
            val animatedIdMap = HashMap<Long, Long>()
            it.animatedMyicons.forEach { animatedResponse ->
                animatedIdMap[animatedResponse.myIconId] = animatedResponse.id
            }
            // Icons whose type differs from ImageUris.presetType are dropped, so a fenrevio can
            // end up with an empty icon list.
            it.myicons.forEach { response ->
                if (response.type.toString() == ImageUris.presetType) {
                    val data = ImageData()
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
