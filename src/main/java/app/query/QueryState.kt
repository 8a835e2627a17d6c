/*
 * Holds a mutable query type and text, which default to -1 and null.
 */
package app.query

data class QueryState(
    var type: Int = -1,
    var query: String? = null
) {
    val isTypeTwo: Boolean
        get() = type == 2
}
