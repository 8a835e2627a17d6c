package jp.co.weltalin.android.saloon.ybrowser

import android.content.Intent
import jp.co.weltalin.android.saloon.util.LatestFenrevioIdGetter

object YBrowserIntentCreator {

    @JvmStatic
    fun createVoiceSearchIntent(): Intent {
        val intent = Intent("jp.co.weltalin.android.ybrowser.intent.action.VOICE_SEARCH")
        // The callback writes into this same intent object, so the extras are present only once it
        // has run.
        LatestFenrevioIdGetter.fetchLatestFenrevioId {
            intent.putExtra("buzz_theme_id", it)
            intent.putExtra("from_buzz", "voice_search")
        }
        return intent
    }
}
