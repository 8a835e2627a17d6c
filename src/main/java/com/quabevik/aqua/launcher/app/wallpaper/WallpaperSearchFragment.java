/*
 * Shows the wallpaper search screen: a search box, up to three recent keywords with a delete-all
 * row, or a "no history" or "history off" panel, plus general categories loaded by
 * FenrevioDataLoader. onCreateView creates and stores the views. onActivityCreated, which the
 * Fragment lifecycle runs after it, binds the host activity as WallpaperActionListener and fills
 * the history. onResume focuses the search box and asks for the keyboard. Searches and category
 * clicks go to the listener and are dropped when there is none.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.clicks.ClickDispatcher;
import app.ui.listeners.EditorActionListener;

import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse;
import com.quabevik.aqua.launcher.app.MultiClickListener;
import com.quabevik.aqua.launcher.app.TouchConsumer;
import com.quabevik.aqua.launcher.app.WidgetState;
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditClickListener;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperSearchFragment extends Fragment {
    public static final int INITIAL_STATE = 0;
    public EditText searchEditText;
    /**
     * The host activity when it implements WallpaperActionListener, otherwise null; every caller
     * checks for null.
     */
    public WallpaperActionListener listener;
    public View noHistoryView;
    public View historyOffView;
    public RecyclerView historyList;
    public WallpaperBrowserCategoryView categoryView;

    /**
     * Lists the keywords followed by one extra option row. For 3 keywords there are 4 rows:
     * positions 0 to 2 have type 0 and position 3 has type 1. refreshHistoryView installs it only
     * for a non-empty history, so keywords holds 1 to 3 entries.
     */
    public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // The fragment that owns this list; the row click listener reads its listener through it.
        public final WallpaperSearchFragment fragment = WallpaperSearchFragment.this;
        /**
         * Read once in the constructor; applied only to position 0.
         */
        public int firstItemTopPadding;
        public List<String> keywords;
        /** The fragment this adapter belongs to, for listeners outside it (IconEditClickListener). */
        public final WallpaperSearchFragment searchFragment = WallpaperSearchFragment.this;

        public SearchHistoryAdapter(List<String> keywords) {
            this.keywords = keywords;
            firstItemTopPadding = WallpaperSearchFragment.this.getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_search_history_first_item_top_padding);
        }

        @Override
        public int getItemCount() {
            return this.keywords.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The index just past the last keyword is the option row.
            return position == this.keywords.size() ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SearchHistoryViewHolder searchHistoryViewHolder = (SearchHistoryViewHolder) holder;
            // The option row only wires its button and has no keyword to bind.
            if (position == this.keywords.size()) {
                searchHistoryViewHolder.deleteAllButton.setOnClickListener(new ClickDispatcher(WallpaperSearchFragment.this, 19));
                return;
            }
            String keyword = keywords.get(position);
            // Padding is set in both branches because RecyclerView reuses row views, and a
            // recycled first row would otherwise keep its extra top padding.
            if (position == 0) {
                searchHistoryViewHolder.itemView.setPadding(0, firstItemTopPadding, 0, 0);
            } else {
                searchHistoryViewHolder.itemView.setPadding(0, 0, 0, 0);
            }
            // The row and its delete button each get a listener carrying that row's keyword.
            searchHistoryViewHolder.itemView.setOnClickListener(new MultiClickListener(this, keyword, 15));
            searchHistoryViewHolder.keywordText.setText(keyword);
            searchHistoryViewHolder.deleteButton.setOnClickListener(new IconEditClickListener(this, keyword, 7));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            // viewType 0 inflates the keyword layout and viewType 1 inflates the option layout,
            // matching getItemViewType.
            if (viewType == 0) {
                view = LayoutInflater.from(WallpaperSearchFragment.this.getActivity()).inflate(R.layout.wallpaper_browse_item_history_keyword, viewGroup, false);
            } else if (viewType == 1) {
                view = LayoutInflater.from(WallpaperSearchFragment.this.getActivity()).inflate(R.layout.wallpaper_browse_item_history_option, viewGroup, false);
            }
            return new SearchHistoryViewHolder(view);
        }
    }

    /**
     * Looks up all three ids in either layout. An id the inflated layout lacks leaves its field
     * null, and onBindViewHolder reads only the fields that belong to the row's type.
     */
    public static class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        public View deleteAllButton;
        public TextView keywordText;
        public View deleteButton;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            this.deleteAllButton = itemView.findViewById(R.id.history_off_button);
            this.keywordText = (TextView) itemView.findViewById(R.id.history_text);
            this.deleteButton = itemView.findViewById(R.id.history_delete);
        }
    }

    /**
     * Passes the keyword to the host through onMessage; without a listener the search is dropped.
     */
    public final void search(String keyword) {
        WallpaperActionListener wallpaperActionListener = this.listener;
        if (wallpaperActionListener == null) {
            return;
        }
        wallpaperActionListener.onMessage(keyword);
    }

    /**
     * Picks one of three displays. An empty history with history enabled shows the no-history
     * panel; disabled history shows the off panel, whatever the history holds; otherwise the list
     * shows the first three keywords, so 5 saved keywords show 3 and 2 show 2.
     */
    public final void refreshHistoryView() {
        boolean historyEnabled = SearchHistoryStore.SEARCH_HISTORY_ENABLED.getValue(getActivity()).booleanValue();
        SearchHistoryStore searchHistoryStore = SearchHistoryStore.getInstance();
        List<String> history = null;
        // The store is locked and awaitLoaded is called before copying, so the copy is a complete
        // snapshot that later store changes cannot alter.
        synchronized (searchHistoryStore) {
            searchHistoryStore.awaitLoaded();
            history = new ArrayList<>(searchHistoryStore.history);
        }
        List<String> subList = history.subList(0, Math.min(history.size(), 3));
        if (history.isEmpty() && historyEnabled) {
            this.historyList.setVisibility(View.GONE);
            this.noHistoryView.setVisibility(View.VISIBLE);
            this.historyOffView.setVisibility(View.GONE);
            return;
        }
        if (!historyEnabled) {
            this.historyList.setVisibility(View.GONE);
            this.noHistoryView.setVisibility(View.GONE);
            this.historyOffView.setVisibility(View.VISIBLE);
            return;
        }
        this.historyList.setVisibility(View.VISIBLE);
        this.noHistoryView.setVisibility(View.GONE);
        this.historyOffView.setVisibility(View.GONE);
        // A new adapter is built on every refresh, so the list always matches the latest snapshot.
        this.historyList.setAdapter(new SearchHistoryAdapter(subList));
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // If getActivity() does not implement WallpaperActionListener, listener stays null and searches and
        // category clicks do nothing.
        if (getActivity() instanceof WallpaperActionListener) {
            this.listener = (WallpaperActionListener) getActivity();
        }
        // Called here rather than in onCreateView because it needs both the views from
        // onCreateView and the activity.
        refreshHistoryView();
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.wallpaper_browse_search_fragment, viewGroup, false);
        inflate.setOnTouchListener(TouchConsumer.wallpaperTouchConsumer);
        Context context = getContext();
        // Category data is requested only when getContext() is non-null.
        if (context != null) {
            // Categories go to the category view as they arrive (as WidgetState's default does for
            // the colours); a null response or a missing view drops them.
            new FenrevioDataLoader(context, new WidgetState(this, 5), response -> {
                if (response != null && categoryView != null) {
                    // categoryView is read from the field when the response arrives, not captured
                    // now, which is why the null check is needed.
                    categoryView.showGeneralCategories(response);
                }
                return kotlin.Unit.INSTANCE;
            }).loadData();
        }
        // Assigned after the loader has started; the response callback above copes with the field
        // still being null.
        this.categoryView = (WallpaperBrowserCategoryView) inflate.findViewById(R.id.wallpaper_browser_category_view_2);
        this.categoryView.setOnCategoryViewListener(new WallpaperBrowserCategoryView.OnCategoryClickListener() {
            @Override
            public void onColorCategoryClick(FenrevioColorResponse fenrevioColor) {
                // Color.parseColor takes strings such as "#FF0000" (giving 0xFFFF0000) and throws
                // IllegalArgumentException for text it cannot parse.
                int parseColor = Color.parseColor(fenrevioColor.getColor());
                String name = fenrevioColor.getName();
                WallpaperActionListener wallpaperActionListener = WallpaperSearchFragment.this.listener;
                if (wallpaperActionListener != null) {
                    wallpaperActionListener.onFailure(parseColor, name);
                }
            }

            @Override
            public void onGeneralCategoryClick(HBCategoryResponse category) {
                // The long id is narrowed to int with a cast before it is passed on through
                // onResult.
                int id = (int) category.getId();
                String label = category.getLabel();
                WallpaperActionListener wallpaperActionListener = WallpaperSearchFragment.this.listener;
                if (wallpaperActionListener != null) {
                    wallpaperActionListener.onResult(id, label);
                }
            }
        });
        Bundle arguments = getArguments();
        String keyword = null;
        if (arguments != null) {
            // Stays null when there are no arguments or no keyword, and setText(null) leaves the
            // box empty.
            keyword = arguments.getString("keyword", null);
        }
        this.searchEditText = (EditText) inflate.findViewById(R.id.clearable_edittext);
        this.searchEditText.setText(keyword);
        this.searchEditText.setOnEditorActionListener(new EditorActionListener(this, 2));
        inflate.findViewById(R.id.back_button).setOnClickListener(new ClickDispatcher(this, 18));
        this.noHistoryView = inflate.findViewById(R.id.no_history);
        this.historyList = (RecyclerView) inflate.findViewById(R.id.history_list_view);
        this.historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.historyOffView = inflate.findViewById(R.id.history_off);
        // This button sits inside the history-off panel, separate from the option row's button
        // with the same id.
        this.historyOffView.findViewById(R.id.history_off_button).setOnClickListener(new DispatchingClickListener(this, 1));
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // searchEditText was set in onCreateView, which runs before onResume.
        View editText = this.searchEditText;
        // The keyboard is requested only when getContext() is non-null and the edit text took focus.
        if (getContext() == null || !editText.requestFocus()) {
            return;
        }
        ((InputMethodManager) getContext().getSystemService("input_method")).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
