/*
 * Supplies title and icon for a menu entry, where a nonzero titleRes or iconRes wins and the title
 * or icon field is the fallback when the id is 0. Subclasses add onClick and may replace the
 * layout id, which is 0 here, and the item id.
 */
package app.workspaceedit.listeners

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat as ContextColorCompat

abstract class AbsEditMenuItem : EditMenuItem {
    @JvmField var titleRes : Int = 0
    @JvmField var iconRes : Int = 0

    @JvmField var title : CharSequence? = null
    @JvmField var icon : Drawable? = null

    constructor()
    constructor(iconRes: Int, titleRes: Int) {
        this.iconRes = iconRes
        this.titleRes = titleRes
    }

    override fun getLayout(): Int {
        return 0
    }

    override fun getTitle(resources: Resources): CharSequence? {
        if (titleRes != 0) return resources.getText(titleRes)
        return title
    }

    override fun getIcon(context: Context): Drawable? {
        if (iconRes != 0) return ContextColorCompat.getDrawable(context, iconRes)
        return icon
    }

    /**
     * Derived from hashCode, so a subclass that overrides hashCode also changes this id.
     */
    open fun getItemId2(): Long {
        return hashCode().toLong()
    }

    override fun bindView(view: View?) {
    }
}
