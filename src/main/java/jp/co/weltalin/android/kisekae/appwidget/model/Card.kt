/*
 * Serializable data for one card: a title, its items and display options. Priority defaults to LOW
 * and the colour filter defaults to on.
 */
package jp.co.weltalin.android.kisekae.appwidget.model

import android.graphics.drawable.Drawable
import java.io.Serializable

data class Card(
    val title: String,
    val items: List<CardItem>,
    val editable: Boolean = false,
    val icon: Drawable? = null,
    val enableColorFilter: Boolean = true,
    val priority: CardPriority = CardPriority.LOW
) : Serializable {

    companion object {
        /**
         * EMPTY is a single shared instance with a blank title and no items.
         */
        val EMPTY = Card("", mutableListOf())
    }
}
