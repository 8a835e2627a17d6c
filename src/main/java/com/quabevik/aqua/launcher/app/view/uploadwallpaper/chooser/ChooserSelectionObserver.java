/*
 * Reacts to a one-shot event in the icon chooser. When the event still holds its content, it logs
 * a click on the chooser page and starts a view log for the preview page. It then closes the
 * chooser bar and switches the preview list into editing mode. The fragment supplies the loggers,
 * the bar and the preview adapter, and the anchor view supplies the Context for both log calls.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;

import com.quabevik.aqua.launcher.app.appwidget.ThemeChooserPanel;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview.PreviewAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;

import kotlin.Unit;

import oneshot.SingleUseValue;

import app.ult.tracking.IconChooserCustomTracking;
import app.ult.tracking.IconChooserTracking;

import app.quasalio.UltTracker;

public final class ChooserSelectionObserver implements Observer {
    public final IconChooserFragment fragment;
    /**
     * Used only for its Context, which both tracking calls need.
     */
    public final View anchorView;

    @Override
    public final void onChanged(Object observed) {
        IconChooserFragment that = fragment;
        View view = anchorView;
        SingleUseValue singleUseValue = (SingleUseValue) observed;
        int position = IconChooserFragment.defaultPosition;
        // These checks throw when the listener was built with a null fragment or view.
        Intrinsics.checkNotNullParameter(that, "this$0");
        Intrinsics.checkNotNullParameter(view, "$view");
        // take() is what consumes the event; a null wrapper or a null content skips all the work
        // below.
        Unit content = singleUseValue != null ? (Unit) singleUseValue.take() : null;
        if (content != null) {
            IconChooserTracking iconChooserTracking = that.getPageLogger();
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "view.context");
            Objects.requireNonNull(iconChooserTracking);
            UltTracker.logClickWithDefaults(context, iconChooserTracking.getPageType(), iconChooserTracking.getSec(), UltConst.Slk.CUSTOM, null, 16);
            IconChooserCustomTracking iconChooserCustomTracking = that.getPreviewLogger();
            Context context2 = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context2, "view.context");
            Objects.requireNonNull(iconChooserCustomTracking);
            UltConst.PageType pageType = iconChooserCustomTracking.getPageType();
            // clearSender runs before logViewForType for the same page type, and the view is
            // logged for the preview page, not for the chooser page that got the click.
            UltTracker.clearSender(pageType);
            UltTracker.logViewForType(context2, pageType);
            ThemeChooserPanel themeChooserPanel = that.getChooserBar();
            // The chooser bar may be absent, and toggle(false) is called only when it exists.
            if (themeChooserPanel != null) {
                themeChooserPanel.toggle(false);
            }
            PreviewAdapter previewAdapter = that.previewAdapter;
            // previewAdapter is a late-initialised field, so reaching here before it is set throws
            // an uninitialised-property exception.
            if (previewAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("previewAdapter");
                throw null;
            }
            previewAdapter.setEditing(true);
            // notifyDataSetChanged follows setEditing so that every bound row is rebound and can
            // show the editing state.
            previewAdapter.notifyDataSetChanged();
        }
    }

    public ChooserSelectionObserver(IconChooserFragment fragment, View anchorView) {
        this.fragment = fragment;
        this.anchorView = anchorView;
    }
}
