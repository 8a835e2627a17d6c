/*
 * Filters AppDrawerSearchAdapter's allItems against the typed text and publishes the matches into
 * its items list. performFiltering scores each candidate, trying AppPairDictionary pairings first
 * and title substring matches second. publishResults copies the surviving entries in order and
 * notifies the adapter.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.widget.Filter
import com.quabevik.aqua.launcher.app.view.SortComparator
import java.util.Locale

class SearchFilter(
    val adapter: AppDrawerSearchAdapter
) : Filter() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
        val results = ArrayList<AppDrawerSearchAdapter.SearchResult>()
        // With no text, the first five entries of allItems are returned unsorted with score -1.
        if (constraint.isNullOrEmpty()) {
            adapter.allItems.forEach { allItem ->
                if (results.size < 5) {
                    results.add(adapter.SearchResult(allItem, -1))
                }
            }
        } else {
            val stringObject = constraint.toString()
                .replace("\\s".toRegex(), "")
                .lowercase(Locale.getDefault())
            var start = 0
            var end = stringObject.length - 1
            var startFound = false
            val length = stringObject.length - 1
            var index = 0
            // Moves start past leading characters with code 32 or below, then moves end back over
            // trailing ones. An all-whitespace constraint leaves an empty query, which
            // matchPosition matches at 0 in every non-empty title.
            while (index <= length) {
                val firstItem: Char
                if (startFound) {
                    firstItem = stringObject[end]
                } else {
                    firstItem = stringObject[start]
                }
                val firstItemStartFlag: Boolean = firstItem.code <= 32
                if (startFound) {
                    if (!firstItemStartFlag) {
                        break
                    }
                    end--
                } else if (!firstItemStartFlag) {
                    startFound = true
                } else {
                    start++
                }
                index++
            }
            val query = adapter.normalize(
                stringObject.subSequence(
                    start,
                    end + 1
                ).toString()
            )
            val pairs = adapter.pairDictionary.getPairedApps(query)
            adapter.allItems.forEach { item ->
                val title = item.title
                if (title != null && item.enabled) {
                    val pkg = item.value.componentName.packageName
                    val pos = pairs.indexOf(pkg)
                    // A paired app scores minus its distance from the end of the pair list, so
                    // with 3 pairs position 0 scores -3 and position 2 scores -1. Paired apps are
                    // added even after five results exist.
                    if (pos != -1) {
                        results.add(
                            adapter.SearchResult(
                                item,
                                (pairs.size - pos) * -1
                            )
                        )
                    } else {
                        val norm = adapter.normalize(
                            title.lowercase(Locale.getDefault())
                        )
                        // An exact title match scores -1, a substring match scores its start
                        // index, and no match scores -2, which is dropped. Only the first five
                        // matches in allItems order are kept.
                        val indexOf = if (norm == query) -1 else
                            matchPosition(
                                norm,
                                query
                            )

                        if (indexOf >= -1 && results.size < 5) {
                            results.add(adapter.SearchResult(item, indexOf))
                        }
                    }
                }
            }
            results.sortWith(SortComparator.BY_ID)
        }
        FilterResults().apply {
            values = results
            count = results.size
            return this
        }
    }

    /**
     * Returns the first index where query occurs in norm, or -2. For norm "camera", the query
     * "mer" gives 2, while "rax" stops with -2 once the window runs past the end.
     */
    private fun matchPosition(norm: String, query: String): Int {
        if (norm.length >= query.length) {
            for (i in 0 until norm.length) {
                var flag = true
                for (z in 0 until query.length) {
                    if (i + z >= norm.length) {
                        return -2
                    }
                    if (norm[i + z] != query[z]) {
                        flag = false
                        break
                    }
                }
                if (flag) {
                    return i
                }
            }
        }
        return -2
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        // Null results leave the current list untouched; otherwise items is rebuilt from the
        // SearchResult entries, and their scores are discarded.
        if (results == null) return
        adapter.items.clear()
        (results.values as? ArrayList<*>)?.filterIsInstance<AppDrawerSearchAdapter.SearchResult>()?.forEach {
                adapter.items.add(it.item)
            }
        adapter.notifyDataSetChanged()
    }
}
