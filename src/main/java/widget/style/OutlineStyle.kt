/*
 * Contract for an outline's color, alpha and width, all of them mutable.
 */
package widget.style

interface OutlineStyle {
    var outlineColor: Int
    var outLineAlpha: Int
    var outLineWidth: Float
}
