/*
 * Passes a general category list response to the activity's wallpaper category view for display.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse.HBCategoryListResponse

internal class HomeActivityShowGeneralCategories(private val activity: HomeActivity) : (HBCategoryListResponse?) -> Unit {
    override fun invoke(response: HBCategoryListResponse?) {
        // Nothing happens if either the response or the wallpaper category view is null.
        if (response != null && activity.wallpaperCategoryView != null) {
            activity.wallpaperCategoryView!!.showGeneralCategories(response)
        }
    }
}
