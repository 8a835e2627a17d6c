package jp.co.weltalin.android.saloon.ui

import android.view.View

class ClickListener(
    private val kind: Kind,
    private val host: FloatingHelpView
) : View.OnClickListener {
    enum class Kind {
        Close,
        Outside
    }

    override fun onClick(view: View?) {
        // The close button and a tap outside the menu both dismiss it.
        when (kind) {
            Kind.Close -> host.close()
            Kind.Outside -> host.close()
        }
    }
}
