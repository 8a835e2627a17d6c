/*
 * Serves a list of TimelineRow objects to a ListView. Each row supplies its own layout and binds
 * itself into the view. A row's view type is the index of its exact class among the classes given
 * to the constructor. When a view moves to the scrap heap, its FenrevioItem image loads are
 * disposed.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.List;

public class FenrevioTimelineAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
    public Context context;
    public List<TimelineRow> items;
    public List<Class<? extends TimelineRow>> viewTypes;
    public View.OnClickListener clickListener;

    public FenrevioTimelineAdapter(Context context, List<TimelineRow> items, View.OnClickListener clickListener, Class<? extends TimelineRow>... viewTypes) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        // The order of these classes fixes the view-type numbers, so a row whose class is missing
        // from them gets type -1.
        this.viewTypes = Arrays.asList(viewTypes);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        TimelineRow row = items.get(position);
        return row.hashCode();
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        TimelineRow row = items.get(position);
        // indexOf matches exact classes. With viewTypes (A, B), a B row gets 1, while a subclass
        // of B or an unlisted class gets -1, which AdapterView treats as a type it does not
        // recycle.
        return viewTypes.indexOf(row.getClass());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TimelineRow row = items.get(position);
        // A view is inflated only when there is no recycled one; reusing a view assumes rows of
        // one class always return the same layout id.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(row.getLayoutResId(), parent, false);

        row.bindView(context, this, convertView, clickListener, position);
        return convertView;
    }

    @java.lang.Override
    public void onMovedToScrapHeap(View view) {
        Object viewHolder = view.getTag();
        // When a row view moves to the scrap heap, a FenrevioItem tag has its image loads disposed
        // so their work does not outlive the view; the set stays open for the item's next bind.
        if (viewHolder instanceof FenrevioItem)
            ((FenrevioItem) viewHolder).disposables.clear();
    }
}
