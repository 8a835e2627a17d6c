package jp.co.weltalin.android.saloon.util

import android.content.Intent
import com.quabevik.aqua.launcher.app.LauncherApplication

object LatestFenrevioIdBroadcastIntentCreator {

    /**
     * The returned intent already carries current_id, the id of the theme downloaded last (-1 when
     * there is none), so the caller can send it at once.
     */
    fun createIntent() : Intent {
        val intent = Intent("jp.co.weltalin.android.saloon.browser.fenrevio.id")
        intent.putExtra("current_id", LauncherApplication.requireInstance().getLatestFenrevioId())
        return intent
    }
}
