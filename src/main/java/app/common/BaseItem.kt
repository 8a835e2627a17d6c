/*
 * Holds an icon and title resolved once from resource ids at construction, with 0 meaning absent
 * (null), and leaves the action to each subclass's perform; enabled starts false.
 */
package app.common

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

abstract class BaseItem(context: Context, iconResId: Int, titleResId: Int) {
    var context: Context
    var icon: Drawable?
    var title: CharSequence?
    var enabled = false

    init {
        this.context = context
        this.icon = if (iconResId != 0) ContextCompat.getDrawable(context, iconResId) else null
        this.title = if (titleResId != 0) context.resources.getText(titleResId) else null
    }

    abstract fun perform()

}
