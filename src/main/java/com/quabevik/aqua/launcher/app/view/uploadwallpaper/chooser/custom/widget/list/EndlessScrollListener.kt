/*
 * Calls a load-more callback on scroll whenever the last items are in view, and leaves the check
 * for a load already running to the caller.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * リストの下までスクロールした際に次のページを読み込む
 */
class EndlessScrollListener(private val loadMoreAction: ()->Unit): RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager
        // Only LinearLayoutManager and its subclasses are handled; any other manager never
        // triggers loading.
        if(layoutManager !is LinearLayoutManager) {
            return
        }

        // For example, with 20 items, 5 children and the first visible at 15, 15 >= 15 fires; it
        // fires again on every scroll event while this holds.
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        // 読み込み中に再度トリガーされないかどうかはコンシューマー側が確認する
        if(firstVisibleItem >= totalItemCount - visibleItemCount) {
            // 項目がなにもない場合は後続処理を無視
            if(totalItemCount != 0) {
                loadMoreAction()
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
    }
}
