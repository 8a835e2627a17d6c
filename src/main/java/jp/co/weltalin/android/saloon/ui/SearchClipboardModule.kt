package jp.co.weltalin.android.saloon.ui

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.quabevik.aqua.launcher.app.MultiClickListener

/**
 * The clipboard suggestion of the search panel ([view]): shown while the clipboard holds text the
 * user hasn't searched or saved yet. A tap hides it and passes the clipboard text to [onClicked]
 * (MultiClickListener kind 20, which also clears the clipboard).
 */
class SearchClipboardModule(private val view: View?, onClicked: (String) -> Unit) {

    companion object {
        /** No clipboard text saved yet. */
        const val INITIAL_STATE = 0
    }

    @JvmField
    val context: Context? = view?.context

    /** The clipboard text when saveClipboardText last ran; it isn't offered again. */
    private var savedText: String? = null

    init {
        view?.setOnClickListener(MultiClickListener(this, onClicked, 20))
    }

    private fun clipboardText(): String? {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
        val clip = clipboard.primaryClip ?: return null
        return if (clip.itemCount == 0) null else clip.getItemAt(0).text?.toString()
    }

    /** Remembers the text now on the clipboard, so that it is no longer offered. */
    fun saveClipboardText() {
        savedText = clipboardText()
    }

    fun show() {
        val text = clipboardText()
        view?.visibility = if (!text.isNullOrEmpty() && text != savedText) View.VISIBLE else View.GONE
    }

    /** The clipboard changed or the box was emptied: offers the clipboard text again. */
    fun onPrimaryClipChanged() = show()

    fun hide() {
        view?.visibility = View.GONE
    }
}
