/*
 * Routes one click to one of four handlers picked by an integer mode, casting three untyped
 * captured objects per branch. Mode 0 clears a folder header's selection, redraws the header and
 * reports the click to the icon edit callback. Mode 1 closes a balloon popup and forwards the
 * clicked view's tag. Mode 2 logs a battery click and opens the widget pager on that page. Mode 3
 * hands the copy action to a referral dialog. Any other mode does nothing.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.quabevik.aqua.launcher.app.iconedit.util.IconEditCallback;
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem;
import com.quabevik.aqua.launcher.view.PopupLayerView;

import app.popup.BalloonPopupMenu;
import app.ult.tracking.WidgetCustomTopTracking;
import app.widget.chooser.AppWidgetChooserFragment;
import app.quasalio.UltTracker;

import jp.co.weltalin.android.kisekae.referral.ReferralDialogFragment;
import jp.co.weltalin.android.ult.UltConst;

// The mode selects which click handler runs; the meaning of the three arguments depends on it.
// The R8-merged floating-help icon case (modes above 3) is left out: nothing constructs it here.
public final class MultiActionClickListener implements View.OnClickListener {

    public final int mode;

    public final Object first;

    public final Object second;

    public final Object third;

    /**
     * Argument order per mode: 0 takes item, header holder and callback; 1 takes menu, popup and
     * an optional listener; 2 takes logger, context and fragment; 3 takes dialog, text and
     * handler.
     */
    public MultiActionClickListener(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                IconEditItem folderItem = (IconEditItem) this.first;
                LocalHeaderViewHolder headerViewHolder = (LocalHeaderViewHolder) this.second;
                IconEditCallback itemActionListener = (IconEditCallback) this.third;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(folderItem, "$folderItem");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(headerViewHolder, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(itemActionListener, "$itemActionListener");
                // Selection is cleared before rebinding, so the header is drawn unselected by the
                // time the callback runs.
                folderItem.selected = false;
                // The cast requires the item to be an IconEditGroup. Any other IconEditItem throws
                // here, after selected has already been cleared.
                IconEditItem.IconEditGroup headerItem = (IconEditItem.IconEditGroup) folderItem;
                headerViewHolder.applyHeaderItem(headerItem);
                itemActionListener.onItemClick(headerViewHolder, headerItem);
                return;
            case 1:
                BalloonPopupMenu menu = (BalloonPopupMenu) this.first;
                PopupLayerView.Popup popup = (PopupLayerView.Popup) this.second;
                BalloonPopupMenu.ItemSelectListener itemSelectListener = (BalloonPopupMenu.ItemSelectListener) this.third;
                // The popup is dismissed first, so the listener runs with the menu already closed.
                // The selected value is whatever tag the clicked view carries.
                menu.dismiss(popup, view);
                // The listener may be null, in which case the click only dismisses the popup.
                if (itemSelectListener != null) {
                    itemSelectListener.onSelect(view.getTag());
                    return;
                }
                return;
            case 2:
                WidgetCustomTopTracking logger = (WidgetCustomTopTracking) this.first;
                Context context = (Context) this.second;
                AppWidgetChooserFragment fragment = (AppWidgetChooserFragment) this.third;
                int defaultIndex = AppWidgetChooserFragment.defaultIndex;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logger, "$logger");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "context");
                // Unlike the clock branch in ActionClickListener, here the context is second and
                // the fragment is third.
                UltTracker.logClickWithDefaults(context, logger.getPageType(), logger.getSec(), UltConst.Slk.BATTERY, null, 16);
                fragment.showWidgetPager("BATTERY", false);
                return;
            case 3:
                ((ReferralDialogFragment) this.first).onCopyClicked((String) this.second, (Handler) this.third, view);
                return;
        }
    }
}
