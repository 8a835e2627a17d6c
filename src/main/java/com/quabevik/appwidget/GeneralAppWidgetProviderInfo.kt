/*
 * Adapts a platform AppWidgetProviderInfo to LauncherAppWidgetProviderInfo for ordinary widgets.
 * Sizes, the configure component and the provider come straight from the wrapped info, while the
 * Buzz accessors report none and the widget name is null.
 */
package com.quabevik.appwidget

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable

internal class GeneralAppWidgetProviderInfo(private val appWidgetProviderInfo: AppWidgetProviderInfo) : LauncherAppWidgetProviderInfo {

    override fun getBuzzAppWidgetProviderInfo(): AbsBuzzAppWidgetProviderInfo? {
        return null
    }

    override fun isBuzzAppWidgetProviderInfo(): Boolean {
        return false
    }

    override fun getAppWidgetProviderInfo(): AppWidgetProviderInfo {
        return appWidgetProviderInfo
    }

    override fun getConfiguration(context: Context?): ComponentName? {
        return appWidgetProviderInfo.configure
    }

    override fun getMinHeight(context: Context?): Int {
        return appWidgetProviderInfo.minHeight
    }

    override fun getMinWidth(context: Context?): Int {
        return appWidgetProviderInfo.minWidth
    }

    override fun getPreviewDrawable(context: Context?): Drawable? {
        // The selector picks the preview image, and getDrawable falls back to the icon when it is
        // 0.
        return getDrawable({ info -> info.previewImage }, context)
    }

    /**
     * A resource id of 0 means none is set, so the provider's icon is used instead. The drawable
     * is loaded from the provider package's resources. A null context yields null, and any
     * exception, such as a missing package or resource, also yields null.
     */
    private fun getDrawable(resId: (info: AppWidgetProviderInfo) -> Int, context: Context?): Drawable? {
        try {
            var id = resId(appWidgetProviderInfo)
            if (0 == id) {
                id = appWidgetProviderInfo.icon
            }
            return context?.packageManager?.getResourcesForApplication(appWidgetProviderInfo.provider.packageName)?.getDrawable(id)
        } catch (ignored: Exception) {
            return null
        }
    }

    override fun getProviderName(context: Context?): ComponentName? {
        return appWidgetProviderInfo.provider
    }

    override fun getAppWidgetName(context: Context?): String? {
        return null
    }
}
