/*
 * Builds the full list of cards for adding widgets and shortcuts. Installed widget providers are
 * sorted, mapped to entries, filtered and grouped into one card per group. Launcher activities
 * that answer CREATE_SHORTCUT are grouped by app label. Each shortcut group is merged into the
 * widget card whose title matches it, and any leftover group becomes a card of its own after the
 * widget cards. Every step goes through the AppWidgetCardFactory, so loadCards needs a loader
 * built with a non-null factory, which make supplies only when isCacheOnly is false.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.quabevik.appwidget.AppWidgetHelper
import com.quabevik.aqua.launcher.buzzhome.R

import jp.co.weltalin.android.kisekae.appwidget.model.Card
import jp.co.weltalin.android.kisekae.appwidget.model.CardItem
import jp.co.weltalin.android.kisekae.appwidget.model.ShortcutInCard

import app.cache.SystemUtil
import appwidgetlist.AppWidgetEntry

class AllAppWidgetLoader(
        val remoteLoader: RemoteWidgetCardLoader,
        val localLoader: LocalWidgetCardLoader,
        val cardFactory: AppWidgetCardFactory?
) {

    fun loadCards(): List<Card> {
        // The provider list is sorted in place before mapping. Because groupBy keeps keys in
        // first-seen order, the cards come out in the comparator's order of their first entries.
        val installedWidgets = cardFactory!!.appWidgetManager.getAllProviderInfos().apply {
            sortWith(cardFactory.comparator)
        }
        val packageManager = cardFactory.context.packageManager
        // Shortcut activities grouped by app label
        val shortcutMap: MutableMap<String, List<ShortcutInCard>>? = SystemUtil.queryLauncherActivities(
                packageManager,
                Intent("android.intent.action.CREATE_SHORTCUT"), 0
        )?.map {
            // Each activity gives its application's label as the app name, its own label (or
            // "Unknown" when that is null), its icon and the ResolveInfo itself. The app name is
            // the key that is later matched against card titles.
            ShortcutInCard(
                    packageManager.getApplicationLabel(it.activityInfo.applicationInfo).toString(),
                    it.loadLabel(packageManager)?.toString() ?: "Unknown",
                    null,
                    it.loadIcon(packageManager),
                    it
            )
        }?.groupBy { it.appName }?.toMutableMap()
        // Widgets without a provider are dropped; the rest become entries (the search widget
        // left out) grouped by AppWidgetEntry.key, one card per group.
        val map: Map<String, List<AppWidgetEntry>> = installedWidgets.asSequence().filter {
            it.provider != null
        }.map(InstalledAppWidgetCardMapper(cardFactory))
            .filter(InstalledAppWidgetCardFilter(cardFactory))
            .groupBy {
            it.key
        }
        // groupBy never makes empty groups, so a group is skipped only when no name can be taken
        // from its first entry. Each card gets that entry's name and icon and holds the card item
        // of every entry in the group.
        return map.mapNotNull entry@ {
            val head = it.value.firstOrNull()
            cardFactory.createCard(
                    head?.name ?: return@entry null,
                    it.value.map { x -> x.card },
                    head.iconDrawable
            )
        }.toMutableList().apply {
            // Shortcuts join the card with the same title; the remaining ones get cards of their own
            forEach { card ->
                card.title.let { title ->
                    shortcutMap?.get(title)?.let {
                        // Removing the title here keeps a merged shortcut group from also getting
                        // its own card in the step below.
                        shortcutMap.remove(title)
                        // createCard builds the card on a mutable copy of its items.
                        (card.items as MutableList<CardItem>).addAll(it)
                    }
                }
            }
            // Leftover groups are appended to this same list. Each gets the icon of the installed
            // app whose package matches the group's first shortcut.
            shortcutMap?.mapTo(this) {
                cardFactory.createCard(it.key, it.value,
                        cardFactory.findAppIcon(it.value.firstOrNull()?.resolveInfo?.activityInfo?.packageName))
            }
        }
    }

    companion object {
        /**
         * Both loaders come from the shared AppWidgetHelper, with the launcher icon as the default
         * and context::getString for titles. With isCacheOnly true the factory is null, so the
         * loader has no access to installed widgets.
         */
        fun make(context: Context, isCacheOnly: Boolean): AllAppWidgetLoader {
            val widgetHelper = AppWidgetHelper.getInstance(context)
            val stringResolver: (Int) -> String = context::getString
            val defaultIcon = ContextCompat.getDrawable(context, R.drawable.ic_launcher)
            val remoteLoader = RemoteWidgetCardLoader(
                    widgetHelper.getDataStore().widgetApi,
                    defaultIcon,
                    stringResolver
            )
            val localLoader = LocalWidgetCardLoader(
                    widgetHelper.getRepository(),
                    widgetHelper.getWidgetStore(),
                    defaultIcon,
                    stringResolver
            )
            val cardFactory = if (isCacheOnly) {
                null
            } else {
                AppWidgetCardFactory(context)
            }
            return AllAppWidgetLoader(remoteLoader, localLoader, cardFactory)
        }
    }
}
