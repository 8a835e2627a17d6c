/*
 * Compares an old and a new card item list for DiffUtil. Items are the same when they are equal by
 * equals, and their contents are the same when their hash codes match.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import androidx.recyclerview.widget.DiffUtil

import jp.co.weltalin.android.kisekae.appwidget.model.CardItem

class CardItemDiffCallback(val old: List<CardItem>, val newItems: List<CardItem>) : DiffUtil.Callback() {
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return old[oldItemPosition].hashCode() == newItems[newItemPosition].hashCode()
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return old[oldItemPosition] == newItems[newItemPosition]
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun getOldListSize(): Int {
        return old.size
    }
}
