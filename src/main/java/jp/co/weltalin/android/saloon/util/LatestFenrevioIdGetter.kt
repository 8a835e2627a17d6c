/*
 * Reads the latest Fenrevio id from the DAO in a coroutine on the IO dispatcher. The listener is
 * called from that coroutine, not from the main thread.
 */
package jp.co.weltalin.android.saloon.util

import com.quabevik.aqua.launcher.app.LauncherApplication
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.support.CommonUtils2

object LatestFenrevioIdGetter {

    fun fetchLatestFenrevioId(listener: (Long) -> Unit) {
        CommonUtils2.createScope(Dispatchers.IO).launch {
            // Awaited at once, so this works like a direct call inside the launched coroutine.
            val latestFenrevioId = async {
                LauncherApplication.HomeSettingsHelper.requireInstance()
                    .getDownloadFenrevioIdDao().findLatestFenrevioId()
            }
            listener.invoke(latestFenrevioId.await())
        }
    }
}
