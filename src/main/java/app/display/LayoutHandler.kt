/*
 * Contract for re-running a layout and exposing state as a memberless Listener.
 */
package app.display

interface LayoutHandler {
    fun getState(): Listener
    fun updateLayout()

    interface Listener
}
