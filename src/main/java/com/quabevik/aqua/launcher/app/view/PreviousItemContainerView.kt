/*
 * Shows previously used items in a grid with cancel, apply and undo buttons, and keeps an undo
 * history of the batches removed from the list. OpenAdapterCallback pushes each batch. undo pops
 * the newest one, hands its items back to FenreVioPanelCallbacks with true, and reinserts them at
 * their old adapter position. The apply button and canDismiss both depend on the history being
 * non-empty, and dismiss passes every item still in history to setHomePacks with false.
 */
package com.quabevik.aqua.launcher.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.cache.PageList
import common.Clock
import com.quabevik.aqua.launcher.app.Dismissible
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItemAdapter
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.FenreVioPanelCallbacks
import io.reactivex.disposables.Disposable

class PreviousItemContainerView : ConstraintLayout, Dismissible {

    enum class OpenFrom {
        FIRST_APP_INSTALL,
        DOWNLOAD_THEME,
        BACKUP
    }

    /** Where the list was opened from (set by the opener; read when the apply is confirmed). */
    @JvmField
    var openFrom: OpenFrom? = null

    var disposable: Disposable? = null

    // Undo history: each entry holds the items removed from the list and their start position
    val history = Clock(11)

    @JvmField
    var applyCallback: (() -> Unit)? = null

    /**
     * Lateinit: a tap on cancel before setOnCancelCallback throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cancelCallback: () -> Unit

    var fenreVioPanelCallbacks: FenreVioPanelCallbacks? = null

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs, 0) {
        LayoutInflater.from(context).inflate(R.layout.previous_item_container_view, this, true)

        findViewById<View>(R.id.undo).setOnClickListener {
            undo()
        }
        findViewById<View>(R.id.button_cancel).setOnClickListener {
            cancelCallback.invoke()
        }
        findViewById<View>(R.id.button_apply).setOnClickListener {
            applyCallback?.invoke()
        }
    }

    fun setOnApplyCallback(applyCallback: () -> Unit) {
        this.applyCallback = applyCallback
    }

    fun setOnCancelCallback(cancelCallback: () -> Unit) {
        this.cancelCallback = cancelCallback
    }

    fun undo() {
        val h = history
        val previous = if((h.value as ArrayList<PageList>).isEmpty()) {
            null
        } else {
            val entries = h.value as ArrayList<PageList>
            // removeAt returns the removed element, so previous is the newest batch, or null when
            // history is empty.
            entries.removeAt(entries.size -1)
        }

        if(previous != null){
            fenreVioPanelCallbacks?.setHomePacks(previous.items, true)

            val adapter = findViewById<RecyclerView>(R.id.recycler_view_grid_icon).adapter as PreviousItemAdapter

            val dataPosition = previous.startIndex
            val items = previous.items
            // Take the restored items out of selectedItems before putting them back in the list.
            adapter.selectedItems.removeAll(items)

            // Reinsert at the recorded start: items [a, b] with startIndex 3 land at positions 3
            // and 4, and the adapter is told of 2 inserts from 3.
            adapter.items.addAll(dataPosition, items)
            adapter.notifyItemRangeInserted(dataPosition, items.size)

            // Hide undo only once the last entry is gone.
            if((history.value as ArrayList<PageList>).isEmpty()) {
                findViewById<View>(R.id.undo).visibility = View.GONE
            }

            updateEmptyView()
            updateApplyButton()
        }
    }

    fun updateApplyButton() {
        findViewById<View>(R.id.button_apply).run {
            // Apply is enabled only while at least one removal can still be undone.
            isEnabled = (history.value as ArrayList<PageList>).isNotEmpty()
        }
    }

    fun updateEmptyView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_grid_icon)
        val emptyView = findViewById<View>(R.id.empty_view)
        val adapter = recyclerView.adapter
        // With no adapter attached the grid stays visible; only an attached adapter with zero
        // items swaps in the empty view.
        if(adapter != null && adapter.itemCount == 0) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }

    override fun canDismiss(): Boolean {
        return (history.value as ArrayList<PageList>).isNotEmpty()
    }

    override fun dismiss() {
        val previousItems = history.value as ArrayList<PageList>

        val pendingDeleteItems = if(previousItems.isEmpty()) {
            null
        } else {
            // Flattens all batches in push order: [[a, b], [c]] gives [a, b, c].
            previousItems.flatMap { it.items }
        }
        if(pendingDeleteItems != null){
            fenreVioPanelCallbacks?.setHomePacks(pendingDeleteItems, false)
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
