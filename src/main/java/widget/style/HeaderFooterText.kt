/*
 * Contract for optional header and footer strings, either of which may be null.
 */
package widget.style

interface HeaderFooterText {
    var header: String?
    var footer: String?
}
