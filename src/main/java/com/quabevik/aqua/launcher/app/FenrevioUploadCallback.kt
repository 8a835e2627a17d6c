/*
 * Turns the outcome of a fenrevio upload into user feedback and tracking. onError maps known
 * export exceptions to specific messages. Anything else gets the generic failure text, plus a
 * network reason when one is found. It then logs a survey key and shows a toast on the workspace.
 * onSuccess either opens the published theme page or shows a completion message, and logs an
 * upload event and a click. onComplete only clears the manager.
 */
package com.quabevik.aqua.launcher.app

import android.content.Context
import android.text.format.Formatter
import com.quabevik.aqua.launcher.app.appwidget.GetWidgetConfigDataFailedException
import com.quabevik.aqua.launcher.app.error.ExportWidgetDatasMaxReachedException
import com.quabevik.aqua.launcher.app.error.homepackexport.FenrevioUploadSizeMaxReachedException
import com.quabevik.aqua.launcher.app.error.homepackexport.MyIconNotFoundException
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploader
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import com.quabevik.aqua.launcher.buzzhome.R
import java.net.URI
import jp.co.weltalin.android.ult.UltConst
import logging.ErrorLogger
import app.ult.tracking.PublishedThemeInformation
import ui.ToastUtils
import app.quasalio.UltTracker

/**
 * Reports fenrevio upload results on the home activity. Every outcome path clears
 * activity.fenreVioManager, so a finished upload always releases it.
 */
class FenrevioUploadCallback(val activity: HomeActivity, val context: Context) : FenrevioUploader.UploadListener {
    override fun onError(throwable: Throwable) {
        ErrorLogger.log(throwable)
        // When the application-level handler takes the error, nothing else happens: no message,
        // survey or toast, and only the manager is cleared.
        if (LauncherApplication.Companion.getApp().handleError(throwable)) {
            activity.fenreVioManager = null
            return
        }
        // Every branch of the when below assigns errMsg, so it is always set before the toast.
        var errMsg: String

        when (throwable) {
            is ExportWidgetDatasMaxReachedException -> {
                errMsg = activity.getString(R.string.fenrevio_upload_error_widgetdata_maxsize_reached)
            }
            is GetWidgetConfigDataFailedException -> {
                // The message names the widget whose config could not be read, taken from the
                // exception's widgetLabel.
                errMsg = activity.getString(R.string.fenrevio_upload_error_specific_get_widgetdata, throwable.widgetLabel)
            }
            is FenrevioUploadSizeMaxReachedException -> {
                // Both sizes are byte counts; formatFileSize turns them into readable units such
                // as MB for the message.
                errMsg = activity.getString(R.string.fenrevio_upload_error_upload_size_max_reached, Formatter.formatFileSize(context, throwable.uploadSize), Formatter.formatFileSize(context, throwable.maxSize))
            }
            is MyIconNotFoundException -> {
                errMsg = activity.getString(R.string.fenrevio_upload_error_myicon_not_found)
            }
            else -> {

                // Stays null when no network-specific reason applies, so the generic failure text
                // is shown alone.
                var networkErrMsg: String? = null
                errMsg = activity.getString(R.string.fenrevio_upload_failed)
                when (throwable) {
                    is org.springframework.web.client.HttpServerErrorException -> {
                        networkErrMsg = activity.getString(R.string.error_msg_server_error_occurred)
                    }
                    is org.springframework.web.client.ResourceAccessException -> {
                        // Only the wrapped cause picks the text, and each listed socket or IO
                        // cause gets the same not-responding message.
                        val cause = throwable.cause
                        networkErrMsg = when (cause) {
                            is java.net.SocketException -> activity.getString(R.string.error_msg_server_not_response)
                            is java.net.SocketTimeoutException -> activity.getString(R.string.error_msg_server_not_response)
                            is java.net.UnknownHostException -> activity.getString(R.string.error_msg_server_not_response)
                            is java.net.ConnectException -> activity.getString(R.string.error_msg_server_not_response)
                            is java.io.EOFException -> activity.getString(R.string.error_msg_server_not_response)
                            else -> {
                                // Any other cause adds no extra text and is passed to logNonFatal.
                                com.quabevik.aqua.launcher.app.shrunk.a_2.logNonFatal(throwable)
                                null
                            }
                        }
                    }
                    else -> {
                        com.quabevik.aqua.launcher.app.shrunk.a_2.logNonFatal(throwable)
                    }
                }


                // trimIndent drops the raw string's blank first and last lines and its indent,
                // leaving a newline and the reason. So "upload failed" plus a server error becomes
                // the failure text and, on the next line, the server-error text.
                networkErrMsg?.let {
                    errMsg = errMsg + """

                                $it
                                """.trimIndent()
                }
            }
        }


        // Built from the top-level exception's simple class name, e.g. a ResourceAccessException
        // gives export_ResourceAccessException.
        val surveyKey = "export_${throwable.javaClass.simpleName}"
        UltTracker.logSurvey(context, surveyKey)

        val view = activity.workspaceView
        // With no workspace view there is no toast, but the survey is still logged and the manager
        // still cleared.
        if (view != null) {
            ToastUtils.showMessage(view, errMsg)
        }
        activity.fenreVioManager = null
    }

    override fun onSuccess(uploaded: Boolean, publishedThemeInfo: PublishedThemeInformation, uri: URI) {
        // Cleared before navigation, so the manager is already released if opening the page
        // throws.
        activity.fenreVioManager = null
        if (uploaded) {
            HomepackbuzzActivity.Launcher.openWithThemeId(context, activity.workspaceView, uri.toString(), publishedThemeInfo.themeId.let {
                // A private theme passes -1 instead of its id; otherwise themeId is converted with
                // toLong.
                if ("private" == publishedThemeInfo.publishType) {
                    -1L
                } else {
                    it.toLong()
                }
            })
        } else {
            // When nothing was uploaded, only a completion message shows, but both tracking calls
            // below still run.
            activity.showMessage(R.string.fenrevio_upload_complete)
        }

        // The published theme: its id, publish type and category, from the full upload form ("normal").
        UltTracker.logEvent(context, UltConst.PageType.FENREVIO_UPLOAD, UltConst.EventName.UPLOAD, hashMapOf(
                UltConst.Key.HPK_ID to publishedThemeInfo.themeId,
                UltConst.Key.TYPE to publishedThemeInfo.publishType,
                UltConst.Key.CATEGORY to publishedThemeInfo.category,
                UltConst.Key.W_TYPE to "normal"))

        // Logged on every success, after the upload event, whether or not anything was uploaded.
        UltTracker.logClick(context, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_C_UPD)
    }

    override fun onComplete() {
        // Only clears the manager; setting it to null again after onSuccess or onError changes
        // nothing.
        activity.fenreVioManager = null
    }
}
