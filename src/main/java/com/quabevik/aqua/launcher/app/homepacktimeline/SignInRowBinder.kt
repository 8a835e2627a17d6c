/*
 * Binds the timeline's sign-in row: its login view is tagged SIGNIN and wired to the shared click
 * listener.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline

import android.content.Context
import android.view.View
import android.widget.BaseAdapter
import com.quabevik.aqua.launcher.buzzhome.R

class SignInRowBinder : TimelineRow {

    override fun getLayoutResId() = R.layout.fenrevio_timeline_sign_row

    override fun bindView(
        context: Context?,
        listAdapter: BaseAdapter?,
        view: View?,
        clickListener: View.OnClickListener?,
        index: Int
    ) {
        // A null view is left unbound, and a layout without a login view is skipped without error.
        view ?: return

        view.findViewById<View>(R.id.login)?.also {
            it.setTag(FenrevioTimelineActivity.SignAction.SIGNIN)
            it.setOnClickListener(clickListener)
        }
    }
}
