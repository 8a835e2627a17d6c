/*
 * Contract for an object that reports whether its value changed and keeps one change callback.
 */
package app.workspaceedit.listeners

interface ChangeTracker<T> {
    fun hasChanged() : Boolean
    fun setOnChange(action: () -> Unit)
}
