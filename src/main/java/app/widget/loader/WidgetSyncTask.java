/*
 * Fills a map supplied by the caller with fake data for widgets. New widget items are first
 * de-duplicated by provider, and each item's fake extra bytes are resolved to a key. The
 * controller's Clock then looks up the widget ids for those keys in one call. The fake data is
 * stored under each returned id, or under the provider name when no ids come back. The map is
 * written in place and nothing is returned, so the caller reads the result from the map it passed
 * to the constructor.
 */
package app.widget.loader;

import android.content.ComponentName;

import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.FakeItemData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import app.ads.LauncherIntents;
import app.function.ThrowingRunnable;
import app.widget.id.WidgetIdResolver;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import common.Clock;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetSyncTask implements ThrowingRunnable {
    public final WidgetResolverConfig controller;
    public final List newWidgets;
    public final Map widgets;

    @Override
    public final void run() {
        Iterable newWidgets = this.newWidgets;
        WidgetResolverConfig controller = this.controller;
        Map widgets = this.widgets;
        // A null list, controller or map throws at once, before any work is done.
        Intrinsics.checkNotNullParameter(newWidgets, "$newWidgets");
        Intrinsics.checkNotNullParameter(controller, "this$0");
        Intrinsics.checkNotNullParameter(widgets, "$widgets");
        Set<String> distinctKeys = new HashSet<>();
        List<AppWidgetItem> distinctWidgets = new ArrayList<>();
        for (Object widget : newWidgets) {
            String distinctKey;
            AppWidgetItem appWidgetItem = (AppWidgetItem) widget;
            ComponentName providerName = appWidgetItem.getProviderName();
            Intrinsics.checkNotNullExpressionValue(providerName, "it.providerName");
            // For providers whose every instance the controller keeps, a random UUID suffix makes
            // each key unique, so none of them are dropped.
            if (controller.keepsEveryWidget(providerName)) {
                distinctKey = providerName.flattenToString() + "_" + UUID.randomUUID();
            } else {
                distinctKey = providerName.flattenToString();
                Intrinsics.checkNotNullExpressionValue(distinctKey, "providerName.flattenToString()");
            }
            // Set.add returns false for a repeated key, so for other providers only the first item
            // in input order is kept; two items from one provider leave just the first.
            if (distinctKeys.add(distinctKey)) {
                distinctWidgets.add(appWidgetItem);
            }
        }
        List<Pair<String, AppWidgetItem>> keyedWidgets =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(distinctWidgets, 10));
        for (AppWidgetItem appWidgetItem : distinctWidgets) {
            byte[] extraDatas;
            String widgetKey;
            WidgetIdResolver widgetIdResolver = controller.widgetIdResolver;
            FakeItemData fakeData = appWidgetItem.getFakeData();
            if (fakeData != null) {
                extraDatas = fakeData.getExtraDatas();
            } else {
                extraDatas = null;
            }
            Objects.requireNonNull(widgetIdResolver);
            // Items without fake data or extra bytes get an empty key and are dropped by the blank
            // filter below; the others pass their bytes, decoded as UTF-8, through the resolver.
            if (extraDatas == null) {
                widgetKey = "";
            } else {
                widgetKey = widgetIdResolver.resolveValue(new String(extraDatas, Charsets.UTF_8));
            }
            keyedWidgets.add(new Pair<>(widgetKey, appWidgetItem));
        }
        List<Pair<String, AppWidgetItem>> validWidgets = new ArrayList<>();
        for (Pair<String, AppWidgetItem> pair : keyedWidgets) {
            if (!StringsKt.isBlank(pair.getFirst())) {
                validWidgets.add(pair);
            }
        }
        // toMap keeps the last pair for a repeated key, so when two items resolve to the same key
        // only the later one remains.
        Map<String, AppWidgetItem> widgetsByKey = MapsKt.toMap(validWidgets);
        Clock owner = controller.owner;
        List<String> widgetKeys = new ArrayList<>();
        for (String key : widgetsByKey.keySet()) {
            if (!StringsKt.isBlank(key)) {
                widgetKeys.add(key);
            }
        }
        // A single batched lookup covers all keys; the result maps a key to a Set of widget ids
        // and may have no entry for some keys.
        Map fetchWidgetTypes = owner.fetchWidgetTypes(widgetKeys);
        for (String key : widgetsByKey.keySet()) {
            FakeItemData fakeData;
            AppWidgetItem appWidgetItem = widgetsByKey.get(key);
            AppWidgetItem keyedWidget = widgetsByKey.get(key);
            if (keyedWidget != null) {
                fakeData = keyedWidget.getFakeData();
            } else {
                fakeData = null;
            }
            if (fakeData != null) {
                // Every returned id gets the same fake data object, and this overwrites any
                // earlier entry for that id in widgets.
                Iterable<String> widgetIds = (Set) fetchWidgetTypes.get(key);
                if (widgetIds != null) {
                    for (String widgetId : widgetIds) {
                        widgets.put(widgetId, fakeData);
                    }
                } else {
                    String mapKey;
                    LauncherIntents launcherIntents = controller.widgetMapKeyGenerator;
                    ComponentName providerName = null;
                    if (appWidgetItem != null) {
                        providerName = appWidgetItem.getProviderName();
                    }
                    Objects.requireNonNull(launcherIntents);
                    if (providerName != null) {
                        mapKey = providerName.flattenToString();
                    } else {
                        mapKey = null;
                    }
                    // With no ids, the provider's flattened name becomes the key; String.valueOf
                    // turns a null name into the text "null".
                    widgets.put(String.valueOf(mapKey), fakeData);
                }
            }
        }
    }

    public WidgetSyncTask(List list, WidgetResolverConfig controller, Map map) {
        this.newWidgets = list;
        this.controller = controller;
        this.widgets = map;
    }
}
