/*
 * Snackbar callback that runs the given action whenever the bar is dismissed.
 */
package app.snackbar

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * SnackbarのDismiss変更ようCallback
 */
class SnackbarDismissCallback(
    val dismissAction: () -> Unit
) : BaseTransientBottomBar.BaseCallback<Snackbar>() {

    /**
     * Dismissしたら呼び出される
     */
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        // Both the event code and the snackbar are ignored, so every kind of dismissal, such as a
        // timeout, a swipe or an action click, runs the action.
        dismissAction.invoke()
    }
}
