/*
 * Immutable value of four theme strings, compared by content as a data class.
 */
package app.ult.tracking

data class PublishedThemeInformation(val publishType: String, val themeId: String, val category: String, val describe: String)
