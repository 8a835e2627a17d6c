package jp.co.weltalin.android.kisekae.optimize

/**
 * Reads the device's memory status and reports it to a listener on the main thread.
 */
interface MemoryStatusReader {
    fun readStatus(listener: Listener)

    interface Listener {
        fun onStart()

        fun onSuccess(memoryStatus: MemoryStatus)
    }
}
