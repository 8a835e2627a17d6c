package jp.co.weltalin.android.saloon.util

import android.content.Intent

object LatestFenrevioIdBroadcastIntentCreator {

    /**
     * The returned intent has no current_id until the listener runs, which may be after the caller
     * has already used it.
     */
    fun createIntent() : Intent {
        val intent = Intent("jp.co.weltalin.android.saloon.browser.fenrevio.id")
        // current_id は取得完了後に非同期で設定される
        LatestFenrevioIdGetter.fetchLatestFenrevioId {
            intent.putExtra("current_id", it)
        }
        return intent
    }
}
