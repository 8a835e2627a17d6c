/*
 * Shows a search box over the wallpaper browser together with the recent history kept by
 * SearchHistoryCache. Submitting a non-empty keyword or tapping a history entry runs the search in
 * the hosting activity and then closes the fragment through hideFragment. updateListview picks one
 * of three states: an empty-history message, a history-off panel or the keyword list. Each history
 * action (delete, delete all, turn off, turn on) first writes to the cache or preference and then
 * calls updateListview or updates the adapter.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevik.aqua.launcher.libcore.R;

import java.util.List;

public class SearchFragment extends Fragment {

    public static final String KEY_ARG_KEYWOWRD = "keyword";

    private EditText editText;
    private View noHistoryView;
    private View historyOff;

    /**
     * Lists the keywords plus one trailing option row with the turn-off and delete-all buttons, so
     * the item count is one more than the keyword count.
     */
    public class KeywordAdatper extends RecyclerView.Adapter<KeywordViewHolder> {
        private List<String> historyKeywords;
        private int firstItemTopPadding;

        /**
         * The list is the copy from SearchHistoryCache.getHistoryKeywords, so deletions must
         * update both it and the cache.
         */
        public KeywordAdatper(List<String> keywords) {
            this.historyKeywords = keywords;
            firstItemTopPadding = getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_search_history_first_item_top_padding);
        }

        @Override
        public KeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;

            if (viewType == KeywordViewHolder.TYPE_ITEM)
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_browse_item_history_keyword, parent, false);
            else if(viewType == KeywordViewHolder.TYPE_OPTION)
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_browse_item_history_option, parent, false);

            return new KeywordViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(KeywordViewHolder holder, int position) {
            // Position equal to the keyword count is the option row, as in getItemViewType.
            if (position == historyKeywords.size()) {
                holder.offButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the preference changes; stored keywords stay, and updateListview
                        // switches to the history-off panel.
                        SearchHistoryCache.WALLPAPER_SEARCH_HISTORY_ENABLED.setValue(getActivity(), false);
                        updateListview();
                    }
                });
                holder.deleteAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // History is still enabled, so after clearing, updateListview shows the
                        // empty-history message.
                        SearchHistoryCache.getInstance().removeAllKeyword();
                        updateListview();
                    }
                });
            } else {
                final String keyword = historyKeywords.get(position);
                // Padding is reset in the else branch because a recycled row may have been first
                // before.
                if (position == 0)
                    holder.itemView.setPadding(0, firstItemTopPadding, 0, 0);
                else
                    holder.itemView.setPadding(0, 0, 0, 0);

                // Listeners capture the keyword rather than the position, so they stay right after
                // rows above are removed.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((WallpaperBrowseActivity)getActivity()).doSearch(keyword);
                        hideFragment();
                    }
                });
                holder.textView.setText(keyword);
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is looked up by value because the bound position goes stale
                        // after removals; -1 means the keyword is already gone.
                        int keywordIndex = historyKeywords.indexOf(keyword);
                        if (keywordIndex >= 0) {
                            if (historyKeywords.remove(keyword)) {
                                SearchHistoryCache.getInstance().removeKeyword(keyword);
                                // Removing the last keyword rebuilds via updateListview to show
                                // the empty-history message rather than a lone option row.
                                if (historyKeywords.isEmpty())
                                    updateListview();
                                else
                                    notifyItemRemoved(keywordIndex);
                            }
                        }
                    }
                });

            }
        }

        @Override
        public int getItemViewType(int position) {
            return (position == historyKeywords.size())? KeywordViewHolder.TYPE_OPTION : KeywordViewHolder.TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return historyKeywords.size() + 1;
        }
    }
    private RecyclerView historyListView;

    /**
     * Each field is null when its view is absent from the inflated layout, so the adapter reads
     * the option fields only for the option row and the keyword fields only for item rows.
     */
    public static class KeywordViewHolder extends RecyclerView.ViewHolder {
        public static final int TYPE_ITEM = 0;
        public static final int TYPE_OPTION = 1;

        View offButton;
        View deleteAll;

        TextView textView;
        View deleteView;

        public KeywordViewHolder(View itemView) {
            super(itemView);

            offButton = itemView.findViewById(R.id.history_off_button);
            deleteAll = itemView.findViewById(R.id.history_delete_all);

            textView = (TextView)itemView.findViewById(R.id.history_text);
            deleteView = itemView.findViewById(R.id.history_delete);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wallpaper_browse_search_fragment, container, false);
        // Consumes every touch so it does not reach views behind the fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        String keyword = null;
        Bundle bundle = getArguments();
        if(bundle!=null)
            keyword = getArguments().getString(KEY_ARG_KEYWOWRD);
        editText = (EditText)rootView.findViewById(R.id.clearable_edittext);
        // Prefills the keyword argument, which is null when no arguments were passed.
        editText.setText(keyword);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search actions are consumed even with empty text, which is then neither searched
                // nor stored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKeyword = v.getText().toString();
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        // Storing first moves a repeated keyword to the front of the history.
                        SearchHistoryCache.getInstance().addKeyword(searchKeyword);
                        ((WallpaperBrowseActivity)getActivity()).doSearch(v.getText().toString());
                        hideFragment();
                    }
                    return true;
                }
                return false;
            }
        });

        View backButton = rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFragment();
            }
        });

        noHistoryView = rootView.findViewById(R.id.no_history);
        historyListView = (RecyclerView)rootView.findViewById(R.id.history_list_view);
        historyListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        historyOff = rootView.findViewById(R.id.history_off);
        // This button turns history back on from the history-off panel.
        View button = historyOff.findViewById(R.id.history_off_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchHistoryCache.WALLPAPER_SEARCH_HISTORY_ENABLED.setValue(getActivity(), true);
                updateListview();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the views from onCreateView exist; getHistoryKeywords may wait for
        // SearchHistoryCache's background load to finish.
        updateListview();
    }

    /**
     * A disabled preference shows the history-off panel whatever is stored; enabled and empty
     * shows the no-history message; otherwise a new adapter over a fresh copy of the keywords is
     * set.
     */
    private void updateListview() {
        boolean enabled = SearchHistoryCache.WALLPAPER_SEARCH_HISTORY_ENABLED.getValue(getActivity());
        List<String> historyKeywords = SearchHistoryCache.getInstance().getHistoryKeywords();
        if (historyKeywords.isEmpty() && enabled) {
            historyListView.setVisibility(View.INVISIBLE);
            noHistoryView.setVisibility(View.VISIBLE);
            historyOff.setVisibility(View.INVISIBLE);
        } else if (!enabled) {
            historyListView.setVisibility(View.INVISIBLE);
            noHistoryView.setVisibility(View.INVISIBLE);
            historyOff.setVisibility(View.VISIBLE);
        } else {
            historyListView.setVisibility(View.VISIBLE);
            noHistoryView.setVisibility(View.INVISIBLE);
            historyOff.setVisibility(View.INVISIBLE);

            KeywordAdatper adatper = new KeywordAdatper(historyKeywords);
            historyListView.setAdapter(adatper);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the box and asks for the keyboard on every resume.
        showSoftKeyboard(editText);
    }

    public void showSoftKeyboard(View view) {
        // The keyboard is requested only if the view took focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideFragment() {
        // Keyboard hiding is best effort; a failure is ignored so the fragment is still popped.
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Throwable ignore) {}

        getFragmentManager().popBackStack();
    }
}
