/*
 * Handles a click on one adapter row, with the behaviour chosen by mode when the listener is
 * built. Mode 0 logs an app drawer click under the RECENTLY link and forwards it to the search
 * adapter's click callback. Any other mode logs a click on a recommended theme and then opens that
 * theme's page in HomepackbuzzActivity. owner and data are stored loosely typed and cast per mode,
 * so a listener built with the wrong pairing fails with a ClassCastException on click.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.model.ApplicationItem;

import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import app.util.LauncherUtils;
import theme.adapter.RecommendedThemeAdapter;
import theme.recommended.RecommendedTheme;
import app.ult.tracking2.UltTrackingConstants;
import app.quasalio.UltTracker;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final int position;
    public final Object data;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                AppDrawerSearchAdapter searchAdapter = (AppDrawerSearchAdapter) this.owner;
                int clickedPosition = position;
                ApplicationItem appItem = (ApplicationItem) data;

                Intrinsics.checkNotNullParameter(searchAdapter, "this$0");
                Intrinsics.checkNotNullParameter(appItem, "$appItem");

                Context context = searchAdapter.getContext();
                Intrinsics.checkNotNullParameter(context, "context");

                // Any stored scroll type other than VERTICAL's value is logged as the horizontal
                // drawer.
                boolean vertical = Intrinsics.areEqual(
                    AppDrawerScrollType.VERTICAL.getValue(),
                    LauncherPrefsKeys.appDrawerCurrentScrollType.getValue(context));

                // Positions are logged one-based: the first row, position 0, is sent as "1".
                UltTracker.logClickCustom(
                    context,
                    UltConst.PageType.APPDRAWER,
                    vertical ? UltConst.Sec.VERTICAL_DRAWER : UltConst.Sec.HORIZONTAL_DRAWER,
                    UltConst.Slk.RECENTLY,
                    kotlin.collections.MapsKt.mapOf(new Pair[] {
                        new Pair<>(UltConst.Key.POSITION.getValue(), String.valueOf(clickedPosition + 1))}));

                // The click is logged even when no callback is set; in that case it is only
                // recorded.
                AppDrawerSearchAdapter.ItemClickCallback itemListener = searchAdapter.getClickListener();
                if (itemListener != null) {
                    itemListener.onItemClick(view, appItem);
                }

                return;
            default:
                RecommendedThemeAdapter themeAdapter = (RecommendedThemeAdapter) this.owner;
                int themePosition = position;
                RecommendedTheme theme = (RecommendedTheme) data;
                Intrinsics.checkNotNullParameter(themeAdapter, "this$0");
                Intrinsics.checkNotNullParameter(theme, "$item");

                UltTrackingConstants tracking = themeAdapter.imageLoader;

                Context viewContext = view.getContext();

                // The theme id is the last path segment of fenrevioUrl. For example, a path ending
                // in /123 gives "123". A URL with no path segment logs "-1".
                String text = Uri.parse(theme.getFenrevioUrl()).getLastPathSegment();
                if (text == null) {
                    text = "-1";
                }

                // Only the tracking object's presence is checked; the page type, section and link
                // that are logged come from static fields of UltTrackingConstants.
                Objects.requireNonNull(tracking);
                UltConst.PageType pageType = UltTrackingConstants.pageType;
                UltConst.Sec section = UltTrackingConstants.section;
                UltConst.Slk slk = UltTrackingConstants.slk;

                // The log carries the one-based position and the theme id: position 2 with a URL
                // path ending in /123 gives "3" and "123".
                UltTracker.logClickCustom(
                    viewContext, pageType, section, slk,
                    kotlin.collections.MapsKt.mapOf(new Pair[] {
                        new Pair<>(UltConst.Key.POSITION.getValue(), String.valueOf(themePosition + 1)),
                        new Pair<>(UltConst.Key.THEME_ID.getValue(), text)}));

                Context ctx = view.getContext();
                // The activity opens only after the click has been logged, and it gets the
                // unchanged fenrevioUrl.
                LauncherUtils.launchActivity(ctx, HomepackbuzzActivity.createShowIntent(ctx, theme.getFenrevioUrl()), false, null, 12);
        }
    }

    /**
     * position is captured when the listener is built, so a row that has moved since binding logs
     * its old position.
     */
    public ItemClickListener(RecyclerView.Adapter owner, int position, Object data, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
        this.data = data;
    }
}
