/*
 * Converts an installed widget's provider info into a list entry. It loads the label and an image,
 * which is either a preview scaled to a square of half the screen size or the unscaled widget
 * icon. It then wraps the info in a card and picks the entry's key, name and icon. The one-touch
 * dial provider gets a fixed key and name with its package's icon, while other providers are keyed
 * and named by their package.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import android.appwidget.AppWidgetProviderInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import appwidgetlist.AppWidgetEntry
import com.quabevik.appwidget.GeneralAppWidgetProviderInfo
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable
import logging.ErrorLogger
import jp.co.weltalin.android.kisekae.appwidget.model.AppWidgetInCard
import jp.co.weltalin.android.saloon.widget.OneTouchDialProvider

class InstalledAppWidgetCardMapper(
    private val factory: AppWidgetCardFactory
) : (AppWidgetProviderInfo) -> AppWidgetEntry {

    override fun invoke(providerInfo: AppWidgetProviderInfo): AppWidgetEntry {
        val displayName = providerInfo.loadLabel(factory.context.packageManager)
        var displayIcon: Drawable?
        var isSoloPreview = false
        // Any failure while loading the drawable, such as a package whose resources cannot be
        // found, is logged and leaves the card without an image.
        try {
            var previewResId = providerInfo.previewImage
            // Without a preview image the widget icon is shown, left unscaled
            if (previewResId == 0) {
                previewResId = providerInfo.icon
                isSoloPreview = true
            }
            val resources = factory.context.packageManager.getResourcesForApplication(providerInfo.provider.packageName)
            displayIcon = resources.getDrawable(previewResId)
        } catch (e: Exception) {
            ErrorLogger.log(e)
            displayIcon = null
        }
        val scaledDisplayIcon: Drawable? =
            if (displayIcon != null && !isSoloPreview) {
                val fixSize = factory.halfScreenSize
                ScaledBitmapDrawable.fromDrawable(displayIcon, fixSize, fixSize)
            } else {
                displayIcon
            }
        val info = GeneralAppWidgetProviderInfo(providerInfo)
        val card = AppWidgetInCard(
            displayName,
            null,
            null,
            null,
            scaledDisplayIcon,
            info
        )
        return if (providerInfo.provider.className == OneTouchDialProvider::class.java.canonicalName) {
            AppWidgetEntry(
                key = "Kisekae.OneTouchDialWidget",
                name = "短縮ダイヤルウィジェット",
                iconDrawable = providerInfo.provider.packageName?.let {
                    // A package that is not installed is logged and gives the entry no icon.
                    try {
                        factory.context.packageManager.getApplicationIcon(it)
                    } catch (e: PackageManager.NameNotFoundException) {
                        ErrorLogger.log(e)
                        null
                    }
                },
                card = card
            )
        } else {
            // getApplicationInfo is not guarded here, so a missing package throws
            // NameNotFoundException out of invoke. Two widgets from one package get the same key.
            AppWidgetEntry(
                key = providerInfo.provider.packageName,
                name = factory.context.packageManager.getApplicationInfo(providerInfo.provider.packageName, 0).loadLabel(factory.context.packageManager).toString(),
                iconDrawable = factory.findAppIcon(providerInfo.provider.packageName),
                card = card
            )
        }
    }
}
