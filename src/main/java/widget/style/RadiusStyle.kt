/*
 * Contract that exposes one mutable integer radius.
 */
package widget.style

interface RadiusStyle {
    var radius: Int
}
