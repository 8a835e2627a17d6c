/*
 * Contract for a mutable size with a read-only minimum and maximum.
 */
package widget.style

interface SizeStyle {
    var size: Float
    val minSize: Float
    val maxSize: Float
}
