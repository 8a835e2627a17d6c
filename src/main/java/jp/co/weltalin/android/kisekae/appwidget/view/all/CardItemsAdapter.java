package jp.co.weltalin.android.kisekae.appwidget.view.all;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.kisekae.appwidget.model.Card;
import jp.co.weltalin.android.kisekae.appwidget.model.CardItem;
import logging.ListLogger;

/**
 * The items of one card in the widget list. A tapped item is published as the selection
 * (AllCardClickListener); the card's "all" link opens the card's detail list (ClickHandler 6).
 */
public final class CardItemsAdapter extends RecyclerView.Adapter<AppWidgetItemViewHolder> {
    public final Card card;
    public final ListLogger logger;

    public CardItemsAdapter(Card card, ListLogger logger) {
        this.card = card;
        this.logger = logger;
    }

    @Override
    public AppWidgetItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppWidgetItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.appwidgets_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppWidgetItemViewHolder holder, int position) {
        CardItem item = card.getItems().get(position);
        holder.labelView.setText(item.label());
        item.attachImage(holder.imageView, false);
        holder.itemView.setOnClickListener(new AllCardClickListener(holder, this, position, item));
    }

    @Override
    public int getItemCount() {
        return card.getItems().size();
    }
}
