/*
 * Logs each colour-filter tap on the widget changer tab, then marks the tapped colour in the
 * palette and redraws it. The log record carries two key-value pairs: the item's dominant colour
 * name in lower case and a check flag. The logger instance is only null-checked, because page type
 * and section are read as static fields of WidgetChangerTabTracking. The activity is the Context
 * for the log call.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.viewpager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.colorchooser.FilteringColorChooserItem;
import colorpicker.ui.ColorAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

import jp.co.weltalin.android.ult.UltConst;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import app.ult.tracking.WidgetChangerTabTracking;

import app.quasalio.UltTracker;

public final class ColorFilterObserver implements Observer {
    public final WidgetChangerTabTracking logger;
    public final FragmentActivity activity;
    public final ColorAdapter colorAdapter;

    @Override
    public final void onChanged(Object observed) {
        WidgetChangerTabTracking logger = this.logger;
        FragmentActivity requireActivity = activity;
        ColorAdapter colorPaletteViewAdapter = colorAdapter;
        FilteringColorChooserItem it = (FilteringColorChooserItem)observed;
        int defaultIndex = AppWidgetViewPagerFragment.defaultIndex;
        Intrinsics.checkNotNullParameter(logger, "$logger");
        Intrinsics.checkNotNullParameter(requireActivity, "$requireActivity");
        Intrinsics.checkNotNullParameter(colorPaletteViewAdapter, "$colorPaletteViewAdapter");
        Intrinsics.checkNotNullExpressionValue(it, "it");
        UltConst.PageType pageType = WidgetChangerTabTracking.pageType;
        UltConst.Sec sec = WidgetChangerTabTracking.sec;
        UltConst.Slk slk = UltConst.Slk.COLOR_FILTER;
        // The array has exactly two slots: slot 0 holds the colour, and slot 1 holds the check
        // flag, filled in on whichever path runs below.
        Pair[] pairs = new Pair[2];
        String colorKey = UltConst.Key.COLOR.getValue();
        String colorName = it.getDominantColor().name();
        Locale locale = Locale.ENGLISH;
        Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
        String lowerColorName = colorName.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerColorName, "this as java.lang.String).toLowerCase(locale)");
        pairs[0] = new Pair(colorKey, lowerColorName);
        String checkKey = UltConst.Key.CHECK.getValue();
        // "1" is logged for checked and "0" for unchecked. After that, both paths mark the item
        // and redraw the palette.
        if (it.isChecked()) {
            pairs[1] = new Pair(checkKey, "1");
            // mapOf builds the extra-data map from both pairs; their keys differ, so both entries
            // are kept.
            UltTracker.logClickCustom(requireActivity, pageType, sec, slk, MapsKt.mapOf(pairs));
            colorPaletteViewAdapter.markSelected(it);
            colorPaletteViewAdapter.notifyDataSetChanged();
            return;
        }
        pairs[1] = new Pair(checkKey, "0");
        UltTracker.logClickCustom(requireActivity, pageType, sec, slk, MapsKt.mapOf(pairs));
        colorPaletteViewAdapter.markSelected(it);
        colorPaletteViewAdapter.notifyDataSetChanged();
    }

    public ColorFilterObserver(WidgetChangerTabTracking widgetChangerTabTracking, FragmentActivity activity, ColorAdapter colorAdapter) {
        this.logger = widgetChangerTabTracking;
        this.activity = activity;
        this.colorAdapter = colorAdapter;
    }
}
