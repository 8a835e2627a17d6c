package jp.co.weltalin.android.kisekae.appwidget.view.detail;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.kisekae.appwidget.model.CardItem;

/**
 * All items of one card; a tapped item is published as the selection (DetailItemClickListener).
 */
public final class DetailListAdapter extends RecyclerView.Adapter<DetailViewHolder> {
    public final List<CardItem> items = new ArrayList<>();

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.appwidgets_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        CardItem item = items.get(position);
        holder.labelView.setText(item.label());
        item.attachImage(holder.imageView, false);
        holder.itemView.setOnClickListener(new DetailItemClickListener(holder, this, position, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
