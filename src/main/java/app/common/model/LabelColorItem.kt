/*
 * Color resource ID, default -1, with check-icon and checked flags.
 */
package app.common.model

data class LabelColorItem(
    var colorResID: Int = -1,
    var isBlackCheckIcon: Boolean = false,
    var isChecked: Boolean = false
)
