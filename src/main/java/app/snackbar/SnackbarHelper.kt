/*
 * Builds short-duration snackbars whose visible content is a custom layout added inside the bar,
 * with a message and a button that runs a caller action. The resource-ID variants turn the IDs
 * into text and pass it to the CharSequence variant, which inflates the view and wires it up.
 * show() builds the bar and displays it in one call.
 */
package app.snackbar

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quabevik.aqua.launcher.buzzhome.R
import com.google.android.material.snackbar.Snackbar
import androidx.core.content.ContextCompat as ContextColorCompat
import snackbar.SnackbarActionListener

/**
 * Snackbarの共通処理
 */
object SnackbarHelper {
    @JvmStatic
    fun show(view: View, messageId: Int, buttonTextId: Int, action: () -> Unit) {
        make(view, messageId, buttonTextId, action).show()
    }

    /** The same bar as show(), returned unshown so the caller can keep and dismiss it. */
    @JvmStatic
    fun make(view: View, messageId: Int, buttonTextId: Int, action: () -> Unit): Snackbar =
        make(view, view.context.getText(messageId), view.context.getText(buttonTextId), action)

    @SuppressLint("InflateParams")
    @JvmStatic
    fun make(view: View, messageText: CharSequence, buttonText: CharSequence, action: () -> Unit): Snackbar {
        val li = LayoutInflater.from(view.context)
        // The view is inflated without a parent, so the root's XML layout params are dropped until
        // it is added to the bar.
        val snackView = li.inflate(R.layout.snack_bar_layout, null, false)

        val textSnack =
            snackView.findViewById<TextView>(jp.co.weltalin.android.customlog.R.id.message)
        textSnack?.text = messageText

        val btnSnack = snackView.findViewById<TextView>(R.id.confirmText)
        btnSnack?.text = buttonText
        btnSnack?.visibility = View.VISIBLE


        // The bar is created with empty text because the text to show comes from the custom view
        // added below.
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT)
        // A transparent background lets only the custom layout's own look show.
        snackbar.view.setBackgroundColor(
            ContextColorCompat.getColor(view.context,
                R.color.transparent
            )
        )
        // The listener gets both the bar and the action.
        btnSnack?.setOnClickListener(SnackbarActionListener(snackbar, action))
        // If the bar's view is not a SnackbarLayout, the custom content is not added and the bar
        // keeps only its empty text.
        val bar = snackbar.view
        (bar as? Snackbar.SnackbarLayout)?.addView(snackView)
        return snackbar
    }
}
