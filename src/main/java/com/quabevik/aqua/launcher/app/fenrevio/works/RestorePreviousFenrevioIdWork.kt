/*
 * Reads the id saved in previous_fenrevio/fenrevio_id and records it in the download fenrevio id
 * DAO. If the file is absent, nothing changes.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works

import android.content.Context
import app.cache.SequentialWorkExecuter.Work
import app.cache.SequentialWorkExecuter.WorkState
import com.quabevik.aqua.launcher.app.LauncherApplication
import jp.co.weltalin.android.saloon.util.LatestFenrevioIdGetter
import java.io.File

class RestorePreviousFenrevioIdWork(
    val context: Context
) : Work {

    override fun run(executeContext: WorkState) {
        val backupFenrevio = File(context.getFilesDir(), "previous_fenrevio")
        val backupFenrevioIdFile = File(backupFenrevio, "fenrevio_id")
        if (!backupFenrevioIdFile.exists()) {
            return
        }

        val application = LauncherApplication.AppRuntime.instance()
        // The file must hold a plain integer, because toLong throws on anything else, including a
        // trailing newline.
        val fenrevioId = backupFenrevioIdFile.readText().toLong()
        if (fenrevioId == 0L || fenrevioId == -1L) {
            // Without a saved id, the latest fenrevio id is looked up and deleted
            val downloadFenrevioDao = application.downloadFenrevioIdDao
            LatestFenrevioIdGetter.fetchLatestFenrevioId {
                downloadFenrevioDao.delete(it)
            }
        } else {
            // The id is added with a flag that is true when the homepackbuzz client is not logged
            // in.
            val hasNoDesignerId = !application.homepackbuzzClient.isLoggedIn
            application.downloadFenrevioIdDao.add(fenrevioId, hasNoDesignerId)
        }
    }
}
