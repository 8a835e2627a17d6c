/*
 * Counts finished page loads against tabSize and removes each failed page from the shared list. On
 * the last load it gives the listener an adapter over the remaining pages, or null if none remain.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.content.Context
import kotlin.jvm.internal.Ref

internal class AdapterLoadCallback(
    private val completedCount: Ref.IntRef,
    private val pageInfoList: MutableList<FenrevioPageLoader>,
    private val info: FenrevioPageLoader,
    private val tabSize: Int,
    private val context: Context,
    private val listener: FenrevioSelectListener
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        ++completedCount.element
        if (!ok) {
            pageInfoList.remove(info)
        }
        // Only an exact match reports, so extra calls never report twice.
        if (completedCount.element != tabSize) return
        val adapter = if (pageInfoList.isNotEmpty())
            ViewPagerAdapter(context, pageInfoList, listener) else null
        listener.onAdaptersReady(adapter)
    }
}
