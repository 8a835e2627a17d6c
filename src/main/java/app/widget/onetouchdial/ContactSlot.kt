/*
 * Pairs a widget slot's index with the colour resource that tints it.
 */
package app.widget.onetouchdial

import androidx.annotation.ColorRes

class ContactSlot(val index: Int, @field:ColorRes @param:ColorRes val colorRes: Int)
