package jp.co.weltalin.android.kisekae.optimize

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting optimization with the status measured after freeing memory.
 */
internal class DefragListener(private val continuation: Continuation<MemoryStatus?>) : MemoryDefragmenter.Listener {
    override fun onDefragmented(status: MemoryStatus?) {
        continuation.resume(status)
    }
}
