/*
 * Feeds the wallpaper browser's RecyclerView from a list of WallpaperListItem objects. Each item
 * binds itself, and a ViewHolderFactory supplies view types and holders, except for one reserved
 * type that the adapter inflates as a loading row. The first row has its margins zeroed and
 * restored as holders move. Recycling cancels an item's thumbnail loads, and the scroll listener
 * raises the loading flag near the end of the list.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.error.SuperNotCalledException;
import com.quabevik.aqua.launcher.app.iconedit.util.ThumbnailLoader;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WallpaperListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Implementations must not return Integer.MAX_VALUE-1 from getViewType, since the adapter
     * takes that type for its loading row.
     */
    public interface ViewHolderFactory {
        RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);
        int getViewType(WallpaperListItem item);
    }

    public List<WallpaperListItem> items;
    public ViewHolderFactory factory;

    public boolean loading = false;
    /**
     * Loading is flagged only when this exceeds 1.
     */
    public int threshold;

    /**
     * Keyed weakly by holder, so saved margins are dropped once a holder is no longer referenced
     * elsewhere.
     */
    private final Map<RecyclerView.ViewHolder, int[]> originalMargins = new WeakHashMap<>();

    public WallpaperListAdapter(List<WallpaperListItem> items, int threshold, ViewHolderFactory factory) {
        this.factory = factory;
        this.items = items;
        this.threshold = threshold;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's hashCode, so two items with equal hashes share an id.
        return items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        WallpaperListItem item = items.get(position);
        return factory.getViewType(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WallpaperListItem item = items.get(position);
        item.bind(holder);

        // Position 0 clears its margins and other positions restore the ones the holder had
        // before. The layout params must be MarginLayoutParams or this cast throws.
        if (position == 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // The first time a holder is bound at position 0, its margins are saved before being
            // zeroed. For example, a holder with 8 px on each side saved as {8,8,8,8} gets those
            // margins back when it is later bound at position 5.
            if (!originalMargins.containsKey(holder)) {
                originalMargins.put(holder, new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin});
            }
            lp.setMargins(0, 0, 0, 0);
        } else if (originalMargins.containsKey(holder)) {
            int[] m = originalMargins.get(holder);
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(m[0], m[1], m[2], m[3]);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The reserved loading type bypasses the factory and inflates the loading layout.
        if (viewType == Integer.MAX_VALUE-1) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.wallpaper_browse_item_loading, viewGroup, false);
            return new LoadingViewHolder(view);
        } else {
            return factory.createViewHolder(viewGroup, viewType);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A holder no longer tied to a position skips all of this, including the thumbnail cancel.
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) {
            WallpaperListItem item = items.get(pos);
            // Mark the item as moved to the scrap heap and cancel its pending thumbnail loads.
            item.recycled = false;
            item.recycled = true;
            ThumbnailLoader thumbnail = item.thumbnail;
            if (thumbnail != null) {
                thumbnail.cancelAll();
            }
            if (!item.recycled) {
                throw new SuperNotCalledException("AbsListItem " + item
                        + " did not call through to super.onMovedToScrapHeap()");
            }
        }
    }

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;

            // Flag the adapter as loading once the last item becomes visible.
            boolean visibleBottom = llm.findLastVisibleItemPosition() >= (llm.getItemCount() - llm.getChildCount());
            // With 20 items and 6 attached children, loading is flagged once the last visible
            // position is 14 or more. An empty list never sets the flag, and it is only set, never
            // cleared, here.
            if (visibleBottom && llm.getItemCount() != 0 && threshold > 0 && 1 < threshold) {
                synchronized (WallpaperListAdapter.this) {
                    if (!loading) {
                        loading = true;
                    }
                }
            }
        }
    };
}
