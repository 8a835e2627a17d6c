package jp.co.weltalin.android.kisekae.appwidget.view.all;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brirozo.ActionClickListener;
import app.telnodex.ClickHandler;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.kisekae.appwidget.model.Card;
import logging.ListLogger;

/**
 * The cards of the widget list, one row each: the title (opens the card's detail list), its items
 * in a horizontal row, and an "all" link. addCard puts a card first, so loaders add theirs in
 * reverse order.
 */
public final class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardViewHolder> {
    public final ListLogger logger = new ListLogger();
    public final List<Card> cards = new ArrayList<>();

    public static final class CardViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView allView;
        public final RecyclerView itemsView;

        CardViewHolder(LinearLayout row) {
            super(row);
            titleView = new TextView(row.getContext());
            itemsView = new RecyclerView(row.getContext());
            itemsView.setLayoutManager(new LinearLayoutManager(row.getContext(), LinearLayoutManager.HORIZONTAL, false));
            allView = new TextView(row.getContext());
            allView.setText(R.string.card_show_all);
            row.addView(titleView);
            row.addView(itemsView);
            row.addView(allView);
        }
    }

    public void addCard(Card card) {
        cards.add(0, card);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CardViewHolder(row);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        Card card = cards.get(position);
        CardItemsAdapter itemsAdapter = new CardItemsAdapter(card, logger);
        holder.titleView.setText(card.getTitle());
        holder.titleView.setOnClickListener(new ActionClickListener(this, card, 14));
        holder.itemsView.setAdapter(itemsAdapter);
        holder.allView.setOnClickListener(new ClickHandler(itemsAdapter, 6));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }
}
