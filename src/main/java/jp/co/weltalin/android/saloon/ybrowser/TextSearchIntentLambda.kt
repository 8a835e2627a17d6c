/*
 * Stamps a theme id, a fixed search-source marker and the constructor's from value onto the
 * wrapped intent as extras, changing that intent in place.
 */
package jp.co.weltalin.android.saloon.ybrowser

import android.content.Intent

internal class TextSearchIntentLambda constructor(
    private val intent: Intent,
    private val from: String
) : (Long) -> Unit {

    override fun invoke(themeId: Long) {
        intent.putExtra("buzz_theme_id", themeId)
        intent.putExtra("EXTRA_SEARCH_FROM", "buzz_search")
        intent.putExtra("EXTRA_FR", from)
    }
}
