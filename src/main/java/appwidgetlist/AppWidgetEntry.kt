package appwidgetlist

import android.graphics.drawable.Drawable
import jp.co.weltalin.android.kisekae.appwidget.model.CardItem

/**
 * One installed widget in the all-widgets list: the key its card is grouped by (the owning
 * package, or a fixed key), the name and icon shown for that group, and the widget's card item
 * (an AppWidgetInCard).
 */
class AppWidgetEntry(
    val key: String,
    val name: String,
    val iconDrawable: Drawable?,
    val card: CardItem
)
