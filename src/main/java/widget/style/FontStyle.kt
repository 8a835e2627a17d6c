/*
 * Contract for text styling: a font color, an optional font entry and an integer case type.
 */
package widget.style

import com.quabevik.appwidget.font.FontEntry

interface FontStyle {
    var fontColor: Int
    var font: FontEntry?
    var stringCaseType: Int
}
