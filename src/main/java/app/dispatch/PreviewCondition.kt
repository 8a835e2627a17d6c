/*
 * Plain value holder for preview width, label size, button size, padding and a flag.
 */
package app.dispatch

data class PreviewCondition(
    val widthPercent: Float,
    val labelTextSize: Float,
    val menuBarButtonSize: Int,
    val previewPadding: Int,
    val showCustomButtons: Boolean
)
