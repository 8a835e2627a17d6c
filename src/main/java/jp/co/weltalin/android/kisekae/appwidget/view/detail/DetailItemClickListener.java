/*
 * Handles a click on an item in the detail widget list. Once the item's image has loaded, it logs
 * the 1-based position under the AppWidgetLogger page and section. It then hands the card and its
 * drawable to the CardSelectionViewModel shared by the hosting FragmentActivity. It follows the
 * same steps as the card-item branch of AllCardClickListener, but logs under a different page and
 * section.
 */
package jp.co.weltalin.android.kisekae.appwidget.view.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import jp.co.weltalin.android.kisekae.appwidget.model.CardItem;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import app.quasalio.UltTracker;

import logging.AppWidgetLogger;

import viewmodel.CardSelectionViewModel;

import event.CardSelectedEvent;

public final class DetailItemClickListener implements View.OnClickListener {
    public final DetailViewHolder holder;
    public final DetailListAdapter owner;
    public final int position;
    public final CardItem item;

    @Override
    public final void onClick(View view) {
        Drawable drawable = holder.imageView.getDrawable();
        // An item whose image is not yet set does nothing, so observers never receive a
        // CardSelectedEvent without a drawable.
        if (drawable != null) {
            Context context = view.getContext();
            Pair[] pairs = new Pair[1];
            // The adapter position is shifted to 1-based, so position 2 is logged as "3".
            pairs[0] = new Pair<>(UltConst.Key.POSITION.getValue(), String.valueOf(position + 1));
            UltTracker.logClickCustom(context, AppWidgetLogger.pageType, AppWidgetLogger.sec, UltConst.Slk.ITEM, MapsKt.mapOf(pairs));
            Context context2 = view.getContext();
            FragmentActivity fragmentActivity = null;
            if (context2 instanceof FragmentActivity) {
                fragmentActivity = (FragmentActivity) context2;
            }
            // A context that is not a FragmentActivity skips publishing, after the click has
            // already been logged.
            if (fragmentActivity != null) {
                CardSelectionViewModel viewModel = new ViewModelProvider(fragmentActivity).get(CardSelectionViewModel.class);
                viewModel.selectedCard.setValue(new CardSelectedEvent(item, drawable));
            }
        }
    }

    public DetailItemClickListener(DetailViewHolder detailViewHolder, DetailListAdapter detailListAdapter, int position, CardItem cardItem) {
        this.holder = detailViewHolder;
        this.owner = detailListAdapter;
        this.position = position;
        this.item = cardItem;
    }
}
