/*
 * Builds the single card of widgets stored on the device. Each row from the config DAO becomes an
 * item with its parsed config file, a file URI to its preview image and a provider made from its
 * type. The card always uses the original-widget title resource and the default icon, whether it
 * has items or not.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri

import com.quabevik.appwidget.WidgetDataUtil
import com.quabevik.appwidget.model.ConfigFileData
import com.quabevik.appwidget.`object`.WidgetData
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.model.AppWidgetListType
import com.quabevik.aqua.launcher.buzzhome.R

import jp.co.weltalin.android.kisekae.appwidget.model.AppWidgetInCard
import jp.co.weltalin.android.kisekae.appwidget.model.Card
import jp.co.weltalin.android.kisekae.appwidget.model.CardItem

import app.widget2.WidgetConfigDao
import app.widget3.WidgetFiles

class LocalWidgetCardLoader(val widgetRepository: WidgetFiles,
                            val metaDataDb: WidgetConfigDao,
                            val defaultIcon: Drawable?,
                            val titleResolver: (Int) -> String) {
    fun load(context: Context): Card {
        // Returns null when the config file for the uri does not exist. Otherwise use opens the
        // stream and closes it around deserialization.
        fun parseConfig(uri: String?): WidgetData? {
            val file = widgetRepository.getConfigFile(uri)
            if (!file.exists()) {
                return null
            }
            return file.inputStream().use {
                WidgetDataUtil.deserializeConfigFileData(context, ConfigFileData(it))
            }
        }
        // Any exception from reading the DAO is treated like having no data, so load still returns
        // a card with no items instead of failing.
        val items = try {
            metaDataDb.getAll()
        } catch (e: Exception) {
            null
        }?.map {
            // A null name becomes an empty string. The uri is passed on unchanged and also selects
            // the config and preview files.
            AppWidgetInCard(it.name ?: "", it.uri,
                    parseConfig(it.uri),
                    Uri.fromFile(widgetRepository.getPreviewFile(it.uri)).toString(),
                    null, AppWidgetListType.createProvider(it.type))
        }?.toMutableList<CardItem>() ?: return Card(titleResolver(R.string.title_card_original_app_widget),
                mutableListOf(), true, defaultIcon)
        // Both branches give a card with the same title, flag and icon; an empty result simply
        // gets a fresh empty list.
        return if (items.isEmpty()) {
            Card(titleResolver(R.string.title_card_original_app_widget),
                    mutableListOf(), true, defaultIcon)
        } else {
            Card(titleResolver(R.string.title_card_original_app_widget),
                    items, true, defaultIcon)
        }
    }
}
