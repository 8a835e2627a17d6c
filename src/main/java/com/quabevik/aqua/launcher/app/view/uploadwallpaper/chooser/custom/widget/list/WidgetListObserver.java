/*
 * Observes colour-filter choices and applies each one in one of two ways, chosen by kind. Kind 0
 * refilters the widget list adapter by the chosen dominant colour. It sends the change to the
 * adapter as a DiffUtil diff between the widgets for the old and new colours, then scrolls the
 * list back to the top. Any other kind marks the chosen item in a colour palette adapter, redraws
 * the palette and forwards the item to the binder's callback.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.colorchooser.FilteringColorChooserItem;
import colorfilter.ColorFilterBinder;
import colorpicker.ui.ColorAdapter;

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.filter.color.model.DominantColor;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;

import app.widget.diff.AppWidgetDiffCallback;

public final class WidgetListObserver implements Observer {
    public final int kind;
    public final Object source;
    public final Object target;

    /**
     * source and target are cast per kind on each change: (AppWidgetListAdapter, RecyclerView) for
     * 0, and (ColorAdapter, ColorFilterBinder) for any other kind.
     */
    public WidgetListObserver(RecyclerView.Adapter adapter, Object target, int kind) {
        this.kind = kind;
        this.source = adapter;
        this.target = target;
    }

    @Override
    public void onChanged(Object obj) {
        switch (this.kind) {
            case 0: {
                AppWidgetListAdapter it = (AppWidgetListAdapter)this.source;
                RecyclerView this_with = (RecyclerView)this.target;
                FilteringColorChooserItem filteringColorChooserItem = (FilteringColorChooserItem)obj;
                AppWidgetListFragment.Companion companion = AppWidgetListFragment.Companion;
                Intrinsics.checkNotNullParameter(it, "$adapter");
                Intrinsics.checkNotNullExpressionValue(filteringColorChooserItem, "it");
                // The old colour must be read before setDominantColor overwrites it, because the
                // diff needs both the old list and the new list.
                DominantColor oldColorItem = it.getDominantColor();
                // An unchecked item clears the filter: null is stored and then passed to
                // getWidgets as the new colour.
                DominantColor dominantColor = filteringColorChooserItem.isChecked() ? filteringColorChooserItem.getDominantColor() : null;
                it.setDominantColor(dominantColor);
                // Diffing is skipped when the "master" entry of widgetsByColor is missing or
                // empty, so no update reaches the adapter in that case.
                Collection collection = it.getHolderService().getWidgetsByColor().get("master");
                if (!(collection == null || collection.isEmpty())) {
                    // The diff turns the old-to-new list change into item-level insert, remove,
                    // move and change notifications on the adapter instead of a full rebind.
                    DiffUtil.calculateDiff(
                            new AppWidgetDiffCallback(it.getHolderService().getWidgets(oldColorItem),
                                    it.getHolderService().getWidgets(dominantColor))).dispatchUpdatesTo(
                            new AdapterListUpdateCallback(it));
                }
                RecyclerView.LayoutManager layoutManager = this_with.getLayoutManager();
                // The layout manager may be absent, and scrollToPosition(0) is called only when it is set.
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(0);
                    break;
                }
                break;
            }
            default: {
                final ColorAdapter colorPaletteViewAdapter = (ColorAdapter)this.source;
                final ColorFilterBinder this$0 = (ColorFilterBinder)this.target;
                FilteringColorChooserItem it = (FilteringColorChooserItem)obj;
                Intrinsics.checkNotNullParameter(colorPaletteViewAdapter, "$colorPaletteViewAdapter");
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullExpressionValue(it, "it");
                // The palette is marked and redrawn before the callback runs, so the callback sees
                // the selection already applied.
                colorPaletteViewAdapter.markSelected(it);
                colorPaletteViewAdapter.notifyDataSetChanged();
                ((Function1)this$0.callback).invoke(it);
                break;
            }
        }
    }
}
