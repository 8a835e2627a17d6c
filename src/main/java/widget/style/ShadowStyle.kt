/*
 * Contract for a mutable shadow radius, color and offsets, with read-only maximums for the radius
 * and both offsets.
 */
package widget.style

interface ShadowStyle {
    var shadowRadius: Float
    var shadowColor: Int
    var shadowDx: Float
    var shadowDy: Float
    val shadowMaxRadius: Float
    val shadowMaxDx: Float
    val shadowMaxDy: Float
}
