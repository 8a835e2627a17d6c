/*
 * A menu entry that can report whether it is the current selection.
 */
package app.workspaceedit.listeners

interface Checkable : EditMenuItem {
    fun isChecked() : Boolean
}
