/*
 * Callback that receives a Context together with an integer event code.
 */
package app.events

import android.content.Context

public interface ContextEventListener {
    fun onEvent(contxext: Context, eventCode: Int) : Unit
}
