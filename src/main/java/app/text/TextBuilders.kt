/*
 * Gathers small string-building and index-arithmetic helpers, exposed as static methods for Java
 * callers; the helpers that take a StringBuilder append to and mutate the caller's builder.
 */
package app.text

import android.net.Uri
import app.typesystem.SimpleTypeMarker

object TextBuilders {
    @JvmStatic
    fun startBuilder(title: String): StringBuilder {
        return StringBuilder().append(title)
    }
    @JvmStatic
    fun concatWithInts(prefix: String, a: Int, mid: String, b: Int): String {
        return prefix + a + mid + b
    }
    @JvmStatic
    fun concatLong(prefix: String, b: Long): String {
        return prefix + b
    }
    @JvmStatic
    fun concatUri(prefix: String, uri: Uri): String {
        return prefix + uri
    }
    @JvmStatic
    fun appendKotlinClassName(type: SimpleTypeMarker, textToAppend: StringBuilder): String {
        // Appends the string form of the runtime class's KClass, not of the declared marker
        // interface.
        return textToAppend.append(type::class).toString()
    }
    @JvmStatic
    fun joinWithCapacity(capacity: Int, text: String, number: Int): String {
        return StringBuilder(capacity).append(text).append(number).toString()
    }
    @JvmStatic
    fun appendClassName(type: Class<*>, textToAppend: StringBuilder, message: String): String {
        return textToAppend.append(type.name).append(message).toString()
    }
    @JvmStatic
    fun buildWithParts(prefix: String, i: Int, why: String, line: Int, blank: String): StringBuilder {
        return StringBuilder()
            .append(prefix).append(i).append(why).append(line).append(blank)
    }
    @JvmStatic
    fun appendFour(textToAppend: StringBuilder, str1: String, str2: String, str3: String, str4: String) {
        textToAppend.append(str1)
            .append(str2)
            .append(str3)
            .append(str4)
    }
    @JvmStatic
    fun appendTwo(textToAppend: StringBuilder, msg1: String, msg2: String): String {
        return textToAppend.append(msg1).append(msg2).toString()
    }
    /**
     * Integer division truncates toward zero: (10 - 2) / 4 + 1 = 3, and (1 - 2) / 4 + 1 = 1; a
     * columnWidth of 0 throws ArithmeticException.
     */
    @JvmStatic
    fun divideOffset(indexInList: Int, indent: Int, columnWidth: Int, columnOffset: Int): Int {
        return ((indexInList - indent) / columnWidth) + columnOffset
    }
    /**
     * E.g. (10 - 2) * 4 + 1 = 33; the Int product wraps on overflow without error.
     */
    @JvmStatic
    fun multiplyOffset(indexInList: Int, indent: Int, columnWidth: Int, columnOffset: Int): Int {
        return ((indexInList - indent) * columnWidth) + columnOffset;
    }
}
