package errors

import android.content.Context
import android.view.View

/**
 * The error view of the icon lists: shown when a load fails, a tap on it runs the fragment's retry
 * (which hides it and loads again). [logPrefix] names the list the error came from.
 */
object ErrorDialogs {

    @JvmStatic
    fun showErrorView(errorView: View, error: Throwable?, context: Context?, logPrefix: String?, retry: () -> Unit) {
        errorView.visibility = View.VISIBLE
        errorView.setOnClickListener { retry() }
    }

    @JvmStatic
    fun showErrorDialog(errorView: View, error: Throwable?, context: Context?, logPrefix: String?, retry: () -> Unit) =
        showErrorView(errorView, error, context, logPrefix, retry)

    /** Rejects a missing argument [name] (for example an entry's ID) before it is used. */
    @JvmStatic
    fun checkArgument(value: Any?, name: String) {
        requireNotNull(value) { "$name must not be null" }
    }

    @JvmStatic
    fun bindErrorView(errorView: View, error: Throwable?, context: Context?, logPrefix: String?, retry: () -> Unit) =
        showErrorView(errorView, error, context, logPrefix, retry)
}
