/*
 * Turns theme-download error broadcasts into a toast on the given view. onReceive accepts only the
 * theme_error_action action, lets exactly one host activity handle each broadcast, reads the
 * Throwable from the error_extras extra and logs a survey tag named after its class. The message
 * is picked from the Throwable's cause and, for network-like causes, from whether a network is
 * available. A view-merge failure also schedules a follow-up task on the main thread.
 */
package app.dorriza

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import com.quabevik.aqua.homepackbuzz.client.error.NotEnoughStorageSpaceException
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.MultiTask
import com.quabevik.aqua.launcher.app.error.ExternalStorageNotAvailableException
import com.quabevik.aqua.launcher.app.error.FenrevioViewMergeFailedException
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.util.ExceptionHandler
import com.quabevik.common.util.AppUtils
import org.springframework.web.client.HttpServerErrorException
import org.springframework.web.client.ResourceAccessException
import ui.ToastUtils
import app.quasalio.UltTracker

class ThemeErrorReceiver(val view: View) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "theme_error_action") {

            val isFromFenreVioBuzz =
                intent.getBooleanExtra("is_from_fenrevio_buzz", false)

            val isFromFenrevioBuzzAct =
                context is HomepackbuzzActivity && isFromFenreVioBuzz

            val isFromHomeAct =
                context is HomeActivity && !isFromFenreVioBuzz

            // Exactly one host reacts to each broadcast: HomepackbuzzActivity for errors flagged
            // from fenrevio buzz, HomeActivity for all others; any other context ignores it.
            if (!isFromHomeAct && !isFromFenrevioBuzzAct) {
                return
            }

            // API 33 and above use the typed overload; the older call returns a Serializable,
            // which the is Throwable check below narrows.
            var extras = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intent.getSerializableExtra("error_extras", Throwable::class.java)
            else
                intent.getSerializableExtra("error_extras")

            if (extras != null &&
                extras is Throwable){

                // When either call returns true the error counts as handled, and no tag, toast or
                // task follows.
                if (ExceptionHandler.isInterruption(extras)
                    || LauncherApplication.AppRuntime.instance()
                        .handleHttpGone(extras)) return

                // For example an IllegalStateException gives the tag
                // download_theme_IllegalStateException; the class is the wrapper's, not its
                // cause's.
                val tag = "download_theme_${extras.javaClass.simpleName}"
                UltTracker.logSurvey(context, tag)
                // Only extras.cause is inspected, in branch order; a null or unlisted cause falls
                // to the else branch, which shares the network-availability fallback with
                // ResourceAccessException.
                val msg = when {
                    extras.cause is OutOfMemoryError -> context.getString(R.string.fenrevio_import_failed_msg_detail_out_of_memory)
                    extras.cause is NotEnoughStorageSpaceException -> context.getString(R.string.fenrevio_import_failed_msg_detail_not_enough_space_in_external)
                    extras.cause is ExternalStorageNotAvailableException -> context.getString(R.string.fenrevio_import_failed_msg_detail_external_storage_not_available)
                    extras.cause is ResourceAccessException -> {
                        // A ResourceAccessException wrapping HttpServerErrorException means the
                        // server answered with an error, so the server-error text is used without
                        // checking the network.
                        if ((extras.cause as ResourceAccessException).cause is HttpServerErrorException) {
                            context.getString(R.string.fenrevio_import_failed_msg_detail_server_error)
                        } else {
                            // With a network up, the failure is blamed on reaching the server and
                            // logged under its own survey tag; without one, the plain
                            // connection-error text is shown.
                            if (AppUtils.isNetworkAvailable(context)) {
                                UltTracker.logSurvey(context, "download_theme_connection_server_fail")
                                context.getString(R.string.fenrevio_import_failed_msg_detail_server_error_connection)
                            } else {
                                context.getString(R.string.fenrevio_import_failed_msg_detail_connection_error)
                            }
                        }
                    }
                    else -> {
                        if (AppUtils.isNetworkAvailable(context)) {
                            UltTracker.logSurvey(context, "download_theme_connection_server_fail")
                            context.getString(R.string.fenrevio_import_failed_msg_detail_server_error_connection)
                        } else {
                            context.getString(R.string.fenrevio_import_failed_msg_detail_connection_error)
                        }
                    }
                }

                ToastUtils.showToast(
                    view,
                    msg
                )


                val cause = extras.cause
                if(cause is FenrevioViewMergeFailedException){
                    // Runs MultiTask.mergeFailedTask once, 1000 ms later on the main looper, after
                    // the toast has been shown.
                    Handler(Looper.getMainLooper()).postDelayed(MultiTask.mergeFailedTask,1000)
                }
            }
        }
    }
}
