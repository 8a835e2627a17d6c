/*
 * Passes a color category list response to the activity's wallpaper category view for display.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse.FenrevioColorListResponse

internal class HomeActivityShowColorCategories(private val activity: HomeActivity) : (FenrevioColorListResponse?) -> Unit {
    override fun invoke(response: FenrevioColorListResponse?) {
        // Nothing happens when the response is null or the view is absent; nothing is retried or
        // reported.
        if (response != null && activity.wallpaperCategoryView != null) {
            activity.wallpaperCategoryView!!.showColorCategories(response)
        }
    }
}
