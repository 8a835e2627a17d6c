package jp.co.weltalin.android.kisekae.optimize

import android.content.Context

/**
 * Frees memory through DefragClient and hands the status measured afterwards (null on failure) to
 * its listener.
 */
class MemoryDefragmenter(context: Context) {
    var listener: Listener? = null
    val client = DefragClient(context)
    val task: DefragmentTask
        get() = client

    fun interface Listener {
        fun onDefragmented(status: MemoryStatus?)
    }
}
