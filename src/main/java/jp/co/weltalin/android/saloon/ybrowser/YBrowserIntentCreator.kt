/*
 * Builds the voice search intent with the latest theme id and the voice marker, matching
 * YBrowserVoiceSearch.createSearchIntent, as a static call usable from Java.
 */
package jp.co.weltalin.android.saloon.ybrowser

import android.content.Intent
import com.quabevik.aqua.launcher.app.LauncherApplication

object YBrowserIntentCreator {

    @JvmStatic
    fun createVoiceSearchIntent(): Intent {
        val intent = Intent("jp.co.weltalin.android.ybrowser.intent.action.VOICE_SEARCH")
        intent.putExtra("buzz_theme_id", LauncherApplication.requireInstance().getLatestFenrevioId())
        intent.putExtra("from_buzz", "voice_search")
        return intent
    }
}
