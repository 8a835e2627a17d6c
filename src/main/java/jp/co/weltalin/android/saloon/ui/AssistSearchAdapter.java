/*
 * Shows history and suggestion rows from a cursor in a dropdown list and reports taps back through
 * a listener. newView inflates a row and bindView reuses it. Both read the cursor's type and query
 * into a QueryState, which is stored as the tag of the row and of its add button. A tap on either
 * view passes that view's id and the query to the listener. A long press on the search_item view
 * of a row whose type is not 1 starts AssistSearchService to delete that query. hasHistory
 * inspects only the first row.
 */
package jp.co.weltalin.android.saloon.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.saloon.R;
import jp.co.weltalin.android.saloon.database.table.HistoryTable;
import jp.co.weltalin.android.saloon.service.AssistSearchService;

/**
 * アシスト検索のドロップダウン用に履歴やサジェストを検索テキストへ設定するアダプタ。
 */
class AssistSearchAdapter extends CursorAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Receives the id of the tapped view, so the caller can tell a tap on the row from a tap on
     * its add button, along with the non-empty query.
     */
    public interface OnItemSelectListener {

        public void onSelect(final int viewId, final String query);

    }

    private final LayoutInflater mInflater;
    private final Context mContext;

    /**
     * Null until setOnItemSelectListner is called; taps are dropped while it is null.
     */
    private OnItemSelectListener mSelectListner;

    public AssistSearchAdapter(final Context context, final Cursor cursor) {
        // false leaves auto-requery off, so the adapter does not requery the cursor on content
        // changes.
        super(context, cursor, false);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // A fresh QueryState, since a newly inflated view has no tag to reuse.
        QueryState state = getState(null, cursor);

        View itemView = mInflater.inflate(R.layout.suggestion_item_query, parent, false);
        prepareItemLayout(itemView, state);
        return itemView;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // Reuses the state that prepareItemLayout left on the recycled view, refilled from the
        // current row, so no new object is made per bind.
        QueryState holder = (QueryState)view.getTag();
        QueryState state = getState(holder, cursor);

        prepareItemLayout(view, state);
    }

    private void prepareItemLayout(final View itemView, final QueryState state) {
        // View自信のレイアウト設定
        itemView.setTag(state);
        // Listeners are set again on every bind, and this adapter handles both kinds; onClick and
        // onLongClick read back the tag that was just set.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        // 種類を表すアイコン
        ImageView typeView = (ImageView)itemView.findViewById(R.id.query_type);
        // Type 2 gets the history icon; every other value, including unknown ones, gets the
        // suggestion icon.
        if (state.type == 2) {
            typeView.setImageResource(R.drawable.icon_history);
        } else {
            typeView.setImageResource(R.drawable.icon_suggestion);
        }

        // 検索文字列
        TextView queryView = (TextView)itemView.findViewById(R.id.search_query);
        queryView.setText(state.query);

        // 検索窓の追加ボタン
        View additionView = itemView.findViewById(R.id.add_button);
        additionView.setOnClickListener(this);
        // The add button carries the same QueryState as its row, so onClick receives the same
        // query and the two views are told apart only by their id.
        additionView.setTag(state);
    }

    /**
     * 履歴のカーソルからアイテムを生成する。
     */
    private static QueryState getState(QueryState convertState, final Cursor cursor) {
        if (convertState == null) {
            convertState = new QueryState();
        }

        // Overwrites both fields, so a recycled state keeps nothing from the row it showed before.
        convertState.type = HistoryTable.getType(cursor);
        convertState.query = HistoryTable.getQuery(cursor);

        return convertState;
    }

    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        QueryState state = (QueryState)v.getTag();
        // A view with no state or with an empty query does nothing.
        if ((state == null) || TextUtils.isEmpty(state.query)) {
            return;
        }

        fireOnSelect(viewId, state.query);
    }

    @Override
    public boolean onLongClick(final View view) {
        boolean result = false;

        int viewId = view.getId();
        switch (viewId) {
        case R.id.search_item:
            QueryState state = (QueryState)view.getTag();
            // Rows of type 1 cannot be deleted by a long press; the method then returns false, so
            // the long press is not consumed.
            if ((state == null) || (state.type == 1)) {
                break;
            }
            // Deletion is handed to AssistSearchService, with the row's query identifying what to
            // delete.
            AssistSearchService.start(mContext, jp.co.weltalin.android.saloon.util.IntentFactory.ACTION_DELETE, state.query);
            result = true;
            break;
        default:
            break;
        }

        return result;
    }

    public boolean hasHistory() {
        boolean result = false;

        // getItem moves the adapter's cursor to position 0 and returns it, or returns null when
        // there is no cursor. The result therefore depends on the first row only, and the cursor
        // is left at that position.
        Object item = getItem(0);
        if (item != null) {
            Cursor cursor = (Cursor)item;
            if (cursor.getCount() != 0) {
                int type = HistoryTable.getType(cursor);
                if (type == 2) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void fireOnSelect(final int viewId, final String query) {
        // All three conditions must hold; a view with no id, an empty query or a missing listener
        // drops the tap silently.
        if ((viewId != View.NO_ID) && !TextUtils.isEmpty(query) && (mSelectListner != null)) {
            mSelectListner.onSelect(viewId, query);
        }
    }

    public void setOnItemSelectListner(final OnItemSelectListener listener) {
        this.mSelectListner = listener;
    }

    static class QueryState {
        public int type;
        public String query;
    }

}
