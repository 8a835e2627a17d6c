/*
 * Contract for every edit-menu entry: layout id, resolved title and icon, optional view binding
 * and a click handler.
 */
package app.workspaceedit.listeners

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View

interface EditMenuItem {
    fun getLayout(): Int
    fun getTitle(resources: Resources): CharSequence?
    fun getIcon(context: Context): Drawable?
    fun bindView(view: View?)
    fun onClick(view: View?)
}
