/*
 * Loads further pages of 12 entries for one group and appends them to a mutable list it shares
 * with the grid's adapter. The group type picks the source. "hot" runs a callable on the io
 * scheduler, while "category" and every other type call Api.fenrevio, and all results are observed
 * on the main thread. Each call disposes the previous subscription. isLoading and hasMore act as
 * gates that the grid's scroll listener reads.
 */
package com.quabevik.aqua.launcher.app.brinelor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.quabevik.appwidget.DispatchingCallback
import com.quabevik.appwidget.ResultConsumer
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import jp.co.weltalin.android.kisekae.data.api.Api
import jp.co.weltalin.android.kisekae.data.api.board.model.Group

class FenrevioPageLoader(
    val group: Group,
    val fenrevioEntries: MutableList<FenrevioEntry>
) {
    var view: FenrevioGrid? = null
    var isLoading = false
    var hasMore = true
    var disposable: Disposable? = null
    var loadedCount: Int = fenrevioEntries.size

    fun loadPage(callback: ((Boolean) -> Unit)?) {
        if (isLoading) return
        disposable?.dispose()
        // Page numbers come from the count already loaded. With 24 entries, nextPage is 3 and
        // currentPage is 2. The hot branch uses currentPage, and the API branches use nextPage.
        val nextPage = loadedCount / 12 + 1
        val currentPage = loadedCount / 12
        disposable = when (group.type) {
            "hot" -> {
                io.reactivex.internal.operators.maybe.MaybeFromCallable(FenrevioEntryLoader(currentPage))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PageLoadTask(this, currentPage, callback), ResultConsumer(callback, 1))
            }
            "category" -> {
                Api.fenrevio
                    .getDefaultFenrevioByCategoryId(group.categoryId.toLong(),
                        nextPage,
                        12)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        // Same paging rules as the board branch (ScreenshotResultConsumer).
                        hasMore = false
                        // An empty group reports false. A page with no elements but a nonzero
                        // total invokes no callback at all.
                        if (result.totalElements == 0) {
                            callback?.invoke(false)
                        } else if (result.numberOfElements != 0) {
                            // For example, number 2, size 12 and 5 elements give a loadedCount of
                            // 29.
                            loadedCount = result.numberOfElements + result.number * result.size
                            isLoading = result.last
                            appendEntries(result.content.map {
                                FenrevioEntry(it.fenrevioId, it.screenshotUrls, it.screenshotIds, "category")
                            }, callback)
                        }
                    }, ScreenshotResultConsumer(this, callback, 0))
            }
            else -> {
                Api.fenrevio
                    .getScreenshotByBoardId(group.boardId, nextPage, 12)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ScreenshotResultConsumer(this, callback, 1), DispatchingCallback(this, callback, 1))
            }
        }
    }

    fun appendEntries(list: List<FenrevioEntry>, callback: ((Boolean) -> Unit)?) {
        val size = fenrevioEntries.size
        fenrevioEntries.addAll(list)
        // The old size is read before addAll, so the insertion starts at the old end: 12 existing
        // plus 12 new entries notifies positions 12 to 23. With no grid attached, only the list
        // grows, and the callback still receives true.
        view?.adapter?.notifyItemRangeInserted(size, list.size)
        callback?.invoke(true)
    }
}
