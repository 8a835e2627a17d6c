/*
 * Shows up to five search history or suggestion rows in a RecyclerView by delegating to an inner
 * CursorAdapter, QueryCursorAdapter. The outer adapter moves the cursor to each position and lets
 * the inner adapter create and bind the view. It calls notifyDataSetChanged whenever the inner
 * adapter reports a data change. Each row's type and query live in a QueryState stored as its view
 * tag. Taps go to queryClickListener, and deleting a row, by its button or by a swipe, starts
 * AssistSearchService with a DELETE action for that query. SearchItemViewHolder reveals or hides
 * the delete button by toggling its visibility and the foreground's right margin.
 */
package jp.co.weltalin.android.saloon.ui

import android.content.Context
import android.database.Cursor
import android.database.DataSetObserver
import android.graphics.Typeface.BOLD
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AnyThread
import androidx.annotation.LayoutRes
import androidx.annotation.WorkerThread
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppUtils2
import jp.co.weltalin.android.saloon.database.table.HistoryTable
import app.query.QueryState
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.saloon.service.AssistSearchService
import jp.co.weltalin.android.saloon.util.ItemTouchHelperAttachment.SwipeDeleteAdapter
import jp.co.weltalin.android.saloon.util.ItemTouchHelperAttachment.SwipeableViewHolder
import jp.co.weltalin.android.ult.UltConst.Slk
import kotlin.math.min

class SearchAdapter(
    private val context: Context,
    @WorkerThread queryProvider: () -> String?,
    cursor: Cursor?,
    onSelected: (Slk?) -> Unit,
    private val layoutResId: Int,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    SwipeDeleteAdapter {
    class SearchItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view),
        SwipeableViewHolder {
        val deleteButton: View?
        val foregroundView: View
        private val deleteButtonWidth: Int

        init {
            deleteButton = view.findViewById(R.id.delete)
            foregroundView = view.findViewById(R.id.foreground_search_item)
            // Falls back to 0 when no resources are reachable, so resetSwipe would then leave the
            // foreground without a right margin.
            deleteButtonWidth = view.context?.resources?.getDimensionPixelSize(R.dimen.history_item_delete_button_width) ?: DELETE_BUTTON_WIDTH_DEFAULT
        }

        /**
         * Fades the delete button in and gives the foreground a right margin equal to the button
         * width so the button sits beside it, with a haptic tick. It does nothing for rows without
         * a delete button.
         */
        override fun resetSwipe() {
            deleteButton?.let {
                it.animate()
                    .setDuration(200)
                    .alpha(1.0f)
                    .withStartAction {
                        it.visibility = View.VISIBLE
                    }
                    .start()
                val params = foregroundView.getLayoutParams() as MarginLayoutParams
                params.rightMargin = deleteButtonWidth
                foregroundView.setLayoutParams(params)
                AppUtils2.hapticClick(it)
            }
        }

        /**
         * Reads the tag of the row's root view, the RecyclerView field, not foregroundView. Only
         * rows tagged with a type-two QueryState can be swiped, and untagged rows cannot.
         */
        override val isSwipeable: Boolean
            get() = ((this as RecyclerView.ViewHolder).itemView.tag as? QueryState)?.isTypeTwo ?: false

        /**
         * Swipe code that uses SwipeableViewHolder gets the foreground view here, while
         * RecyclerView's own itemView field remains the row root.
         */
        override val itemView: View
            get() = foregroundView

        /**
         * Hides the delete button and removes the margin so the foreground spans the full width
         * again.
         */
        override fun keepSwiped() {
            deleteButton?.visibility = View.INVISIBLE
            val params = foregroundView.layoutParams as MarginLayoutParams
            params.rightMargin = 0
            foregroundView.layoutParams = params
        }

        /**
         * A row without a delete button never counts as swiped.
         */
        override val isSwiped: Boolean
            get() = deleteButton?.visibility == View.VISIBLE

        companion object {
            private const val DELETE_BUTTON_WIDTH_DEFAULT = 0
        }
    }

    val cursorAdapter: QueryCursorAdapter?

    init {
        cursorAdapter =
            QueryCursorAdapter(
                context,
                queryProvider,
                null,
                onSelected,
                layoutResId,
            )
        // Forwards inner adapter changes, such as a swapped cursor, to the RecyclerView.
        cursorAdapter.registerDataSetObserver(
            object : DataSetObserver() {
                override fun onChanged() {
                    super.onChanged()
                    notifyDataSetChanged()
                }
            },
        )
    }

    override fun getItemCount(): Int {
        // Same five-row cap as QueryCursorAdapter.getCount. For example, a count of 8 gives 5, a
        // count of 3 gives 3, and no adapter gives 0.
        return if ((cursorAdapter?.count ?: 0) > 5) 5 else cursorAdapter?.count ?: 0
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        if (cursorAdapter != null) {
            // The cursor must sit on this row before bindView reads from it. A recycled holder
            // still showing its delete button is reset first so it doesn't carry the button to the
            // new row.
            cursorAdapter.cursor?.moveToPosition(position)
            (holder as SearchItemViewHolder).apply {
                if (isSwiped) {
                    keepSwiped()
                }
            }
            // The cast selects the row root, because SearchItemViewHolder's itemView property
            // returns the foreground instead.
            cursorAdapter.bindView((holder as RecyclerView.ViewHolder).itemView, context, cursorAdapter.cursor)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Inflation here is only a fallback for when there is no cursor adapter.
        val view: View =
            cursorAdapter?.newView(context, cursorAdapter.cursor, parent)
                ?: LayoutInflater.from(context).inflate(layoutResId, parent, false)
        return SearchItemViewHolder(view)
    }

    fun hasQueryHistory(): Boolean {
        // CursorAdapter.getItem(0) moves the cursor to the first row. The result is true only when
        // that row exists and has type 2.
        val cursor = cursorAdapter?.getItem(0) as Cursor? ?: return false
        return cursor.count != 0 && HistoryTable.getType(cursor) == 2
    }

    /**
     * Swaps in a null cursor and returns the previous one, which swapCursor does not close.
     */
    fun clearCursor(cursor: Cursor?): Cursor? = cursorAdapter?.swapCursor(null)

    @AnyThread
    override fun removeItem(position: Int) {
        // Nothing is removed here. Rows of type 1 are ignored, and for other rows the DELETE
        // request is sent and DELETE_SWIPE is reported, so the list only changes once the cursor
        // adapter reports new data.
        if (position < 0) return
        val adapter = cursorAdapter ?: return
        adapter.getItem(position)?.let {
            it as Cursor
            val type: Int = HistoryTable.getType(it)
            val query: String? = HistoryTable.getQuery(it)
            if (type != 1) {
                AssistSearchService.start(
                    adapter.context,
                    "jp.co.weltalin.android.saloon.intent.action.DELETE",
                    query,
                )
                adapter.onSelected.invoke(Slk.DELETE_SWIPE)
            }
        }
    }

    fun interface OnQueryClickListener {
        fun onItemClick(
            view: View?,
            state: QueryState?,
        )
    }

    class QueryCursorAdapter(
        val context: Context,
        @WorkerThread private val queryProvider: () -> String?,
        c: Cursor?,
        val onSelected: (Slk?) -> Unit,
        @get:LayoutRes @param:LayoutRes private val layoutResId: Int,
    ) : CursorAdapter(context, c, false),
        View.OnClickListener {
        var queryClickListener: OnQueryClickListener? = null

        /**
         * Reuses the view's existing QueryState when there is one, so a row keeps one state object
         * whose type and query are refilled from the current cursor row.
         */
        private fun updateState(
            state: QueryState?,
            cursor: Cursor?,
        ): QueryState {
            val newState = state ?: QueryState()
            newState.type = HistoryTable.getType(cursor)
            newState.query = HistoryTable.getQuery(cursor)
            return newState
        }

        private fun bindItemView(
            view: View?,
            state: QueryState,
        ) {
            view?.let {
                it.tag = state
                it.setOnClickListener(this)
            }
            val isQuery = layoutResId == R.layout.suggestion_search_item_query
            // Type-two rows show the history icon in any layout. Otherwise the query layout gets
            // the global search icon and other layouts get the plain search icon.
            view?.findViewById<ImageView>(R.id.query_type)?.setImageResource(
                when {
                    state.isTypeTwo -> R.drawable.ic_history
                    isQuery -> R.drawable.global_search_button_normal
                    else -> R.drawable.ic_search
                },
            )
            view?.findViewById<TextView>(R.id.search_query)?.let {
                val text = queryProvider.invoke()
                val activeText = state.query
                // Bolds the part of the item text that follows its common prefix with the input,
                // ignoring case and the hiragana/katakana difference.
                val styledResult: SpannableString? =
                    when {
                        activeText.isNullOrEmpty() -> null
                        text?.isEmpty() == true -> null
                        else -> {
                            val result = SpannableString(activeText)
                            val text0 = text ?: ""
                            val activeText0 = activeText.orEmpty()
                            // Example: input "ab" against item "ABCD" matches two characters after
                            // lower-casing, so the index is 2 and "CD" is bolded. Input "あい"
                            // against "アイス" matches once the hiragana are shifted to katakana, so
                            // "ス" is bolded.
                            var mismatchIndex = 0
                            while (mismatchIndex < text0.length &&
                                mismatchIndex < activeText0.length
                            ) {
                                var a = text0[mismatchIndex]
                                var b = activeText0[mismatchIndex]
                                if (Character.isUpperCase(a)) {
                                    a = Character.toLowerCase(a)
                                }
                                if (Character.isUpperCase(b)) {
                                    b = Character.toLowerCase(b)
                                }
                                if (Character.UnicodeBlock.of(a) == Character.UnicodeBlock.HIRAGANA) {
                                    a = a + ('ァ' - 'ぁ')
                                }
                                if (Character.UnicodeBlock.of(b) == Character.UnicodeBlock.HIRAGANA) {
                                    b = b + ('ァ' - 'ぁ')
                                }
                                if (a != b) {
                                    break
                                }
                                mismatchIndex++
                            }
                            // When the input covers the whole item, the index equals its length
                            // and no span is added.
                            if (mismatchIndex < (activeText?.length ?: 0)) {
                                result.setSpan(
                                    StyleSpan(BOLD),
                                    mismatchIndex,
                                    activeText?.length ?: 0,
                                    SPAN_EXCLUSIVE_EXCLUSIVE,
                                )
                            }
                            result
                        }
                    }
                // A SpannableString without a bold span is not empty, so it is still used. Plain
                // query text is shown only for a null or empty result.
                it.text =
                    if (styledResult.isNullOrEmpty()) {
                        activeText
                    } else {
                        styledResult
                    }
            }
            // Shares this adapter's click handler and the same QueryState tag, so onClick receives
            // the row's state from either view.
            view?.findViewById<View>(R.id.frame_add)?.let {
                it.setOnClickListener(this)
                it.tag = state
            }
            // In non-query layouts, the divider is hidden on the last counted row. With the
            // five-row cap, that is position 4 whenever there are five or more rows.
            view?.findViewById<View>(R.id.divider)?.let {
                if (!isQuery) {
                    it.visibility =
                        if (cursor.position == count - 1) View.GONE else View.VISIBLE
                }
            }
            view?.findViewById<View>(R.id.divider_top)?.let {
                it.visibility =
                    if (cursor.position == 0) View.VISIBLE else View.GONE
            }
            // Unlike swipe removal, the delete button reports no Slk value, and a row with an
            // empty query does nothing.
            view?.findViewById<View>(R.id.delete)?.setOnClickListener {
                if (state.query.isNullOrEmpty()) {
                    return@setOnClickListener
                }
                AssistSearchService.start(
                    context,
                    "jp.co.weltalin.android.saloon.intent.action.DELETE",
                    state.query,
                )
            }
        }

        override fun bindView(
            view: View?,
            context: Context?,
            cursor: Cursor?,
        ) {
            // Assumes newView already tagged the view with a QueryState. A view without one fails
            // this cast.
            val state: QueryState = view?.tag as QueryState
            bindItemView(view, updateState(state, cursor))
        }

        override fun getCount(): Int {
            if (super.getCount() != 0) {
                // getItem moves the cursor, so the saved position is restored because the outer
                // adapter relies on the row it selected.
                val savedPosition = this.cursor.position
                val cursor = getItem(super.getCount() - 1) as Cursor?
                if (cursor != null && cursor.count > 0) {
                    HistoryTable.getType(cursor)
                }
                this.cursor.moveToPosition(savedPosition)
            }
            return min(super.getCount(), 5)
        }

        override fun newView(
            context: Context,
            cursor: Cursor?,
            parent: ViewGroup,
        ): View {
            // Binds right away so the tag that bindView expects exists before the first bind.
            val state = updateState(null, cursor)
            val view =
                LayoutInflater.from(context)
                    .inflate(layoutResId, parent, false)
            bindItemView(view, state)
            return view
        }

        override fun onClick(v: View?) {
            val state = v?.tag as QueryState
            if (state.query.isNullOrEmpty()) {
                return
            }
            // Views whose id is View.NO_ID (-1) are not forwarded, and nothing happens while no
            // queryClickListener is set.
            if (v?.id != -1 && !state.query.isNullOrEmpty()) {
                queryClickListener?.onItemClick(v, state)
            }
        }
    }
}
