/*
 * Holds one item's title, count, position and enabled flag, all read-only.
 */
package app.homemenu

public class ItemInfo(
    val title: String?,
    val count: Int,
    val position: Int,
    val enabled: Boolean,
)
