/*
 * Runs as a Callable that links app-kind match items, those with no component name, to an
 * installed component, and returns the matched list or null. The work is skipped unless the locale
 * country changed, force is set, or the resolved flag is unset. Components are grouped by the kind
 * title AppKindLoader gives them. Each title with several candidates is then narrowed by
 * filterMostLaunched, by presence in the panel, and by a cached kind lookup, with a comparator as
 * the final fallback. Items are updated in place, and the flag and country are saved afterwards.
 */
package app.quatalio

import android.content.ComponentName
import android.content.Context
import app.launcher.kind.AppKindLoader
import com.quabevik.appwidget.font.ComparatorAdapter
import com.quabevik.aqua.launcher.model.AllApps
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.FakeItemData
import logging.ErrorLogger
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.Callable

class SystemAppResolveTask(
    @JvmField val context: Context?,
    @JvmField val allApps: AllApps?,
    @JvmField val desktop: Desktop?,
    @JvmField val force: Boolean,
    @JvmField val cachedInfo: FakeItemData.SystemAppKind.CachedActivityInfo?
) : Callable<List<AppMatchItem>?> {
    override fun call(): List<AppMatchItem>? {
        val context = this.context
        var cachedInfo = this.cachedInfo
        // With a null context nothing runs and null is returned.
        if (context != null) {
            try {
                val builder = AppListBuilder(context, allApps, desktop)
                val titleComponentNamesMap: HashMap<String, ArrayList<ComponentName>> =
                    HashMap<String, ArrayList<ComponentName>>()
                val likelySpecificKindsFromTitle =
                    HashSet<FakeItemData.SystemAppKind>()
                val curCountry: String = Locale.getDefault().country
                // The stored country is written at the end of a full run; for example, stored JP
                // with current US makes localeChanged true, so the run proceeds even though the
                // flag is set.
                val localeChanged = curCountry != PrefsKeys.appPreferenceLocale.getValue(context)
                if (!localeChanged && !force
                    && PrefsKeys.appPreferenceSet.getValue(context)
                ) {
                    // Already resolved for this country and not forced: null tells the caller
                    // there is nothing new.
                    return null
                }

                // The flag passed is true exactly when the locale changed or force is set.
                val resolvedItems: List<AppMatchItem> =
                    ObvaTorHelper.getMatchingItems(context, localeChanged || force)


                if (!resolvedItems.isEmpty()) {
                    val appKindItems = ArrayList<AppMatchItem>()
                    for (item: AppMatchItem in resolvedItems) {
                        // Only items without a component name need resolving; items that already
                        // carry one are left as they are.
                        if (null == item.componentName) appKindItems.add(item)
                    }

                    val appNameItems: MutableMap<String?, AppMatchItem> =
                        LinkedHashMap<String?, AppMatchItem>()
                    // Keyed by title, so a later item with the same title replaces an earlier one
                    // here, though both stay in resolvedItems; the objects are shared, so setting
                    // componentName through this map changes the returned items.
                    for (item: AppMatchItem in appKindItems) appNameItems.put(
                        item.title,
                        item
                    )
                    // Maps each component to its AppInfoEntry; its keys are the candidates passed
                    // to AppKindLoader, and the whole map feeds the final comparator.
                    val unresolvedTitleNames: Map<ComponentName, AppListBuilder.AppInfoEntry> =
                        builder.buildAppMap(cachedInfo)
                    if (!resolvedItems.isEmpty()) {
                        val titles = unresolvedTitleNames.keys

                        val kindsToTitles: Map<ComponentName, String?> =
                            AppKindLoader.loadAppKinds(
                                context, titles, false
                            )
                        // Inverts the component-to-title map into title-to-components lists;
                        // components with a null title are dropped.
                        for (componentName: ComponentName in kindsToTitles.keys) {
                            val title: String? = kindsToTitles.get(componentName)
                            if (null != title) {
                                appNameItems.containsKey(title)
                                var componentNames: ArrayList<ComponentName>? =
                                    titleComponentNamesMap.get(title)

                                if (componentNames == null || componentNames.isEmpty()) {
                                    componentNames = ArrayList<ComponentName>()
                                }
                                componentNames.add(componentName)
                                titleComponentNamesMap.put(title, componentNames)
                            }
                        }

                        // Copying the titles into an array lets the loops below remove resolved
                        // titles from the map without disturbing their iteration.
                        val ambiguousTitles: Array<String> =
                            titleComponentNamesMap.keys.toTypedArray()
                        for (ambiguousTitle: String in ambiguousTitles) {
                            try {
                                // The title is upper-cased as in the lookup below. A title that is
                                // not a kind name throws, is reported, and is left out of the set.
                                likelySpecificKindsFromTitle.add(
                                    FakeItemData.SystemAppKind.valueOf(
                                        ambiguousTitle.uppercase(Locale.ENGLISH)
                                    )
                                )
                            } catch (t: Throwable) {
                                ErrorLogger.report(t)
                            }
                        }

                        // Cached activity info is built only when none was passed in, seeded with
                        // the kinds named by the titles.
                        if (null == cachedInfo) {
                            cachedInfo =
                                FakeItemData.SystemAppKind.createCachedActivityInfo(
                                    context,
                                    likelySpecificKindsFromTitle
                                )
                        }

                        // Each title is narrowed step by step; once one candidate is left, it is
                        // assigned to the item with that title, if there is one, and the title is
                        // removed from the map.
                        for (ambiguousTitle: String in ambiguousTitles) {
                            val components: ArrayList<ComponentName>? =
                                titleComponentNamesMap.get(ambiguousTitle)
                            if (null == components) continue

                            if (components.size == 1) {
                                val component: ComponentName = components.get(0)
                                appNameItems.get(ambiguousTitle)?.componentName = component
                                titleComponentNamesMap.remove(ambiguousTitle)
                            } else {
                                // The size is checked again after this call, so the list is read
                                // as narrowed in place.
                                builder.filterMostLaunched(components)

                                if (components.size == 1) {
                                    val component: ComponentName = components.get(0)
                                    appNameItems.get(ambiguousTitle)?.componentName = component
                                    titleComponentNamesMap.remove(ambiguousTitle)
                                } else {
                                    val panelComponents: List<ComponentName> =
                                        builder.getPanelComponentNames()
                                    val inPanelComponents: MutableList<ComponentName> =
                                        ArrayList<ComponentName>()
                                    if (panelComponents.size > 0) {
                                        for (component: ComponentName in components) {
                                            if (panelComponents.contains(component)) inPanelComponents.add(
                                                component
                                            )
                                        }
                                    }

                                    // The candidates are replaced only when some are in the panel;
                                    // with none in the panel, all candidates are kept.
                                    if (inPanelComponents.size > 0) {
                                        components.clear()
                                        components.addAll(inPanelComponents)
                                    }

                                    if (components.size == 1) {
                                        val component: ComponentName = components.get(0)
                                        appNameItems.get(ambiguousTitle)?.componentName = component
                                        titleComponentNamesMap.remove(ambiguousTitle)
                                    } else {
                                        var ret: ComponentName? = null
                                        try {
                                            // valueOf throws for a title that is no kind name,
                                            // which leaves ret null.
                                            val kind = FakeItemData.SystemAppKind.valueOf(
                                                ambiguousTitle.uppercase(Locale.ENGLISH)
                                            )
                                            ret = FakeItemData.SystemAppKind.findLauncherActivityFromKindByCache(
                                                builder.context,
                                                cachedInfo,
                                                kind
                                            )
                                        } catch (e: Exception) {
                                            // Unknown kind: the title stays unresolved
                                        }

                                        // If the cache lookup finds nothing, the title stays in
                                        // the map for the fallback below.
                                        if (null != ret) {
                                            appNameItems.get(ambiguousTitle)?.componentName = ret
                                            titleComponentNamesMap.remove(ambiguousTitle)
                                        }
                                    }
                                }
                            }
                        }

                        // An empty map means every title was resolved above.
                        if (titleComponentNamesMap.isEmpty()) {
                            PrefsKeys.appPreferenceSet.setValue(context, true)
                        } else {
                            // Titles still left are forced to one choice: the single candidate, or
                            // the minimum under a ComparatorAdapter built on the component map.
                            for (ambiguousTitle: String in titleComponentNamesMap.keys) {
                                val components: ArrayList<ComponentName>? =
                                    titleComponentNamesMap.get(ambiguousTitle)
                                if (components == null || components.isEmpty()) continue

                                if (components.size == 1) {
                                    val component: ComponentName = components.get(0)
                                    appNameItems.get(ambiguousTitle)?.componentName = component
                                } else {
                                    val component: ComponentName =
                                        Collections.min(
                                            components,
                                            ComparatorAdapter(unresolvedTitleNames, 1)
                                        )
                                    appNameItems.get(ambiguousTitle)?.componentName = component
                                }
                            }
                            // The flag is set in both branches, so the next run is skipped unless
                            // the locale changes or force is set.
                            PrefsKeys.appPreferenceSet.setValue(context, true)
                        }
                        // The saved country is what the locale check at the start compares against
                        // next time.
                        PrefsKeys.appPreferenceLocale.setValue(context, Locale.getDefault().country)
                        return resolvedItems
                    }
                }
            } catch (t: Throwable) {
                // Any failure is reported, and the method falls through to return null.
                ErrorLogger.reportFailure(t)
            }
        }
        return null
    }
}
