package event

import android.graphics.drawable.Drawable
import jp.co.weltalin.android.kisekae.appwidget.model.CardItem

/** A card item picked in the widget list, with the image shown for it. */
data class CardSelectedEvent(val item: CardItem, val drawable: Drawable)
