/*
 * Dispatches one View click to one of several unrelated handlers, chosen by an integer mode fixed
 * at construction. Each branch casts three untyped captured objects to the types it needs. Mode 0
 * checks a local header's child items and either shows a toast or logs a tracking click and
 * removes the items. Mode 2 logs a clock click and opens the widget pager on the clock page. Any
 * other mode opens a configured URL from an alert dialog and may dismiss it. A wrong mode or
 * argument order shows up only as a ClassCastException when the view is clicked.
 */
package com.quabevik.aqua.launcher.app.iconedit.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem;
import com.quabevik.aqua.launcher.app.iconedit.util.LocalIconRemover;
import com.quabevik.aqua.launcher.app.iconedit.util.MenuPopupItemClickAction;
import com.quabevik.aqua.launcher.app.brinelor.view.TutorialIconEditFragment;
import com.quabevik.aqua.launcher.buzzhome.R;

import app.widget.chooser.AppWidgetChooserFragment;
import app.ult.tracking.WidgetCustomTopTracking;
import app.quasalio.UltTracker;
import ui.availablearea.AvailableAreaDialog;

import java.util.List;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.yrequiredcondition.config.AlertConfig;
import ui.ToastUtils;

// The mode selects which click handler runs; the meaning of the three arguments depends on it.
// Mode 1 (TutorialIconEditFragment's next button) is left out: that fragment now sets its own listener.
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Read on every click: 0 and 2 have their own cases, and every other value runs the dialog
     * branch.
     */
    public final int mode;

    public final Object first;

    public final Object second;

    public final Object third;

    /**
     * The caller must order the arguments to match the branch. Mode 0 expects header holder, group
     * and context; the default branch expects dialog fragment, alert config and alert dialog.
     */
    public ActionClickListener(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                LocalHeaderViewHolder headerViewHolder = (LocalHeaderViewHolder) this.first;
                IconEditItem.IconEditGroup headerItem = (IconEditItem.IconEditGroup) this.second;
                Context context = (Context) this.third;
                // These Kotlin checks throw at click time if any captured value is null.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(headerViewHolder, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(headerItem, "$headerItem");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "$context");
                // Stops at the first checked child. An empty list leaves hasChecked false and
                // takes the toast path.
                List<IconEditItem.IconEditChildItem> childItems = headerItem.childItems;
                boolean hasChecked = false;
                for (IconEditItem.IconEditChildItem childItem : childItems) {
                    if (childItem.checked) {
                        hasChecked = true;
                        break;
                    }
                }
                // With nothing selected, the toast is anchored on the holder's item view, and no
                // tracking or removal happens.
                if (!hasChecked) {
                    View itemView = headerViewHolder.itemView;
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                    ToastUtils.show(itemView, R.string.message_should_choose_image);
                } else {
                    // Tracking is logged before removal, so the click is counted even if the
                    // removal step throws.
                    UltTracker.logClickWithDefaults(context, UltConst.PageType.ICON_EDIT, UltConst.Sec.GALLERY, UltConst.Slk.DELETE_FIX, null, 16);
                    // The whole child list is passed, checked or not. LocalIconRemover, with the
                    // REMOVE_ITEM action, decides which entries go.
                    LocalIconRemover.removeLocalIcons(headerItem.childItems, MenuPopupItemClickAction.REMOVE_ITEM);
                }
                return;
            case 2:
                WidgetCustomTopTracking logger = (WidgetCustomTopTracking) this.first;
                Context widgetContext = (Context) this.third;
                AppWidgetChooserFragment fragment = (AppWidgetChooserFragment) this.second;
                int defaultIndex = AppWidgetChooserFragment.defaultIndex;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logger, "$logger");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(widgetContext, "context");
                // Logs under the page type and section the logger supplies, then shows the pager
                // on the "CLOCK" entry with false as the second argument.
                UltTracker.logClickWithDefaults(widgetContext, logger.getPageType(), logger.getSec(), UltConst.Slk.CLOCK, null, 16);
                fragment.showWidgetPager("CLOCK", false);
                return;
            default:
                AvailableAreaDialog dialogFragment = (AvailableAreaDialog) this.first;
                AlertConfig config = (AlertConfig) this.second;
                AlertDialog dialog = (AlertDialog) this.third;
                AvailableAreaDialog.Companion companion = AvailableAreaDialog.Companion;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialogFragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(config, "$config");
                // getActivity returns null when the fragment is not attached. The browser is then
                // not opened, but the dismiss step below still runs.
                androidx.fragment.app.FragmentActivity activity = dialogFragment.getActivity();
                if (activity != null) {
                    AvailableAreaDialog.Companion.openInBrowser(activity, config.getUrl());
                }
                // The dialog is closed only when config.keepDialog is false. Otherwise it stays open after
                // the link is tried.
                if (!config.getKeepDialog()) {
                    dialog.dismiss();
                    return;
                }
                return;
        }
    }

    /**
     * Fixes mode 2. This overload stores the fragment in second and the context in third, which is
     * the order the mode 2 branch reads them.
     */
    public ActionClickListener(WidgetCustomTopTracking logger, Context context, AppWidgetChooserFragment fragment) {
        this.mode = 2;
        this.first = logger;
        this.third = context;
        this.second = fragment;
    }
}
