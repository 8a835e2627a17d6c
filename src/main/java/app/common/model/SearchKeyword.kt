/*
 * Matches a query only when enabled and equal to the current keyword; keywords keeps insertion
 * order.
 */
package app.common.model

class SearchKeyword {

    val keywords = LinkedHashSet<String>()
    // 현재 키워드
    var keyword: String? = null
    var enabled = false

    fun matches(query: String?): Boolean {
        return enabled && keyword == query
    }

    companion object {
        @JvmField var instance: SearchKeyword? = null
    }
}
