/*
 * Common view of a widget provider for the launcher, extending Serializable. The getters take a
 * nullable Context, and isBuzzAppWidgetProviderInfo tells callers whether
 * getBuzzAppWidgetProviderInfo has anything to return.
 */
package com.quabevik.appwidget

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import java.io.Serializable

interface LauncherAppWidgetProviderInfo : Serializable {
    fun getBuzzAppWidgetProviderInfo(): AbsBuzzAppWidgetProviderInfo?
    fun isBuzzAppWidgetProviderInfo(): Boolean
    fun getAppWidgetProviderInfo(): AppWidgetProviderInfo
    fun getConfiguration(context: Context?): ComponentName?
    fun getMinHeight(context: Context?): Int
    fun getMinWidth(context: Context?): Int
    fun getPreviewDrawable(context: Context?): Drawable?
    fun getProviderName(context: Context?): ComponentName?
    fun getAppWidgetName(context: Context?): String?
}
