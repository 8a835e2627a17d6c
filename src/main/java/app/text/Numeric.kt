package app.text

/**
 * True when the text is not null or empty and every character is a digit.
 */
fun String?.isNumeric(): Boolean = !isNullOrEmpty() && all { it.isDigit() }
