/*
 * One click listener class serves two screens, chosen by kind through the constructor used. Kind 0
 * (a card item) logs the tapped position and publishes the card with its loaded image to the
 * activity-scoped CardSelectionViewModel. Any other kind (the search screen) passes the position
 * to SearchActivity, dismisses the dialog and logs the update click. The generic target, payload
 * and extra fields are cast back according to kind, so each must be set by the matching
 * constructor.
 */
package jp.co.weltalin.android.kisekae.appwidget.view.all;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.dialog.AlertController2;

import jp.co.weltalin.android.kisekae.appwidget.model.CardItem;
import jp.co.weltalin.android.saloon.ui.SearchActivity;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import app.quasalio.UltTracker;

import logging.ListLogger;

import viewmodel.CardSelectionViewModel;

import event.CardSelectedEvent;

public final class AllCardClickListener implements View.OnClickListener {
    // 0: card item click, 1: browser update click in the search screen
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int position;
    public final Object extra;

    @Override
    public final void onClick(View view) {
        // Only 0 is matched explicitly; every other value falls to the search-screen branch, which
        // casts target to SearchActivity.
        switch (kind) {
            case 0:
                AppWidgetItemViewHolder appWidgetItemViewHolder = (AppWidgetItemViewHolder) target;
                CardItem cardItem = (CardItem) extra;
                Drawable drawable = appWidgetItemViewHolder.imageView.getDrawable();
                // Without a loaded image nothing is logged or published, so a tap before the image
                // is set does nothing.
                if (drawable != null) {
                    Context context = view.getContext();
                    Pair[] pairs = new Pair[1];
                    // The position is logged 1-based: the item at adapter position 0 is reported
                    // as "1".
                    pairs[0] = new Pair<>(UltConst.Key.POSITION.getValue(), String.valueOf(position + 1));
                    UltTracker.logClickCustom(context, ListLogger.pageType, ListLogger.section, UltConst.Slk.ITEM, MapsKt.mapOf(pairs));
                    Context context2 = view.getContext();
                    // Scoping the ViewModel to the hosting FragmentActivity shares one instance
                    // across that activity's fragments; with any other context the click is logged
                    // but not published.
                    if (!(context2 instanceof FragmentActivity)) {
                        context2 = null;
                    }
                    FragmentActivity fragmentActivity = (FragmentActivity) context2;
                    if (fragmentActivity != null) {
                        CardSelectionViewModel viewModel = new ViewModelProvider(fragmentActivity).get(CardSelectionViewModel.class);
                        viewModel.selectedCard.setValue(new CardSelectedEvent(cardItem, drawable));
                        return;
                    }
                    return;
                }
                return;
            default:
                SearchActivity searchActivity = (SearchActivity) this.target;
                AlertController2 dialog = (AlertController2) this.payload;
                UltConst.Sec section = (UltConst.Sec) this.extra;
                searchActivity.onUpdateBrowserClick(this.position);
                com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(dialog);
                UltTracker.logClickWithDefaults(searchActivity, UltConst.PageType.YAHOO_SEARCH, section, UltConst.Slk.UPDATE_YBRWOSER, null, 16);
                return;
        }
    }

    public AllCardClickListener(AppWidgetItemViewHolder appWidgetItemViewHolder, CardItemsAdapter cardItemsAdapter, int position, CardItem cardItem) {
        this.kind = 0;
        this.target = appWidgetItemViewHolder;
        this.payload = cardItemsAdapter;
        this.position = position;
        this.extra = cardItem;
    }

    /**
     * Search-screen form: kind 1, with the dialog kept in payload and the section in extra for the
     * default branch.
     */
    public AllCardClickListener(SearchActivity searchActivity, int position, AlertController2 dialog, UltConst.Sec section) {
        this.kind = 1;
        this.target = searchActivity;
        this.position = position;
        this.payload = dialog;
        this.extra = section;
    }
}
