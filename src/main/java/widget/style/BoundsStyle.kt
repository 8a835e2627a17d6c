/*
 * Contract for a mutable width and height, each with read-only minimum and maximum values.
 */
package widget.style

interface BoundsStyle {
    var width: Float
    val maxWidth: Float
    val minWidth: Float
    var height: Float
    val maxHeight: Float
    val minHeight: Float
}
