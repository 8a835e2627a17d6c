/*
 * Swaps the search bar controls when the text changes. Empty text shows the voice and QR buttons,
 * refreshes the install view and lets the clipboard module react. Non-empty text shows the clear
 * button, hides those views and scrolls back to the top. Either way the text goes to
 * AssistSearchService as a suggest request. Subclasses supply the activity.
 */
package jp.co.weltalin.android.saloon.ui

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.saloon.service.AssistSearchService

// テキストの変化を全画面に通知する
internal abstract class SearchTextWatcher : TextWatcher {

    /**
     * Starts as null, so the first change always runs, because the new text is never null.
     */
    private var lastText: String? = null

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val text = s.toString()
        // The same text arriving twice neither touches the views nor sends another suggest
        // request.
        if (text == lastText) {
            return
        }
        if (TextUtils.isEmpty(text)) {
            activity.clearButton?.setVisibility(View.GONE)
            activity.voiceSearchButton?.setVisibility(View.VISIBLE)
            activity.updateInstallViewVisibility()
            activity.qrSearchButton?.setVisibility(View.VISIBLE)
            activity.clipboardModule.onPrimaryClipChanged()
        } else {
            activity.clearButton?.setVisibility(View.VISIBLE)
            activity.voiceSearchButton?.setVisibility(View.GONE)
            activity.suggestionInstallView.setVisibility(View.GONE)
            activity.qrSearchButton?.setVisibility(View.GONE)
            activity.clipboardModule.hide()
            // テキストがある場合はスクロールを上に戻す
            activity.findViewById<View>(R.id.scroll).scrollTo(0, 0)
        }
        AssistSearchService.start(
                activity.applicationContext,
                "jp.co.weltalin.android.saloon.intent.action.SUGGEST",
                text)

        lastText = text
    }

    /**
     * Read on every text change, so it must be usable before the first edit.
     */
    abstract val activity: SearchActivity
}
