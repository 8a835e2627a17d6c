/*
 * Shared parsing constants: the platform line separator and a pattern whose group 1 is the title
 * text.
 */
package app.brirozo

import java.util.regex.Pattern

class TitleParsing {
    companion object {
        @JvmField
        val LINE_SEPARATOR: String = System.lineSeparator()

        @JvmField
        val TITLE_PATTERN: Pattern = Pattern.compile("<title.*>(.+?)</title>")
    }
}
