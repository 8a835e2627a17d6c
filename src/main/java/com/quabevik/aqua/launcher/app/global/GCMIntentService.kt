/*
 * Handles push message intents in a JobIntentService and, for ordinary messages, asks the app's
 * push handler to open an intent URI or a URL taken from the extras. enqueueWork is the entry
 * point: it targets this service by component name, with the job id that JobId gives this class.
 * onHandleWork ignores intents with no extras and only logs deleted-message and send-error types;
 * any other type is dropped silently.
 */
package com.quabevik.aqua.launcher.app.global

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService

import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.service.JobId
import com.quabevik.common.util.TimberLog
import com.google.android.gms.gcm.GoogleCloudMessaging


class GCMIntentService : JobIntentService() {
    companion object {
        val TAG: String = GCMIntentService::class.java.getSimpleName()

        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, ComponentName(context.packageName, GCMIntentService::class.java.name),
                JobId.idOf(GCMIntentService::class.java), work)
        }
    }

    override fun onHandleWork(intent: Intent) {
        val extras = intent.extras
        if (extras != null && !extras.isEmpty) {
            // The type is read through GoogleCloudMessaging; "gcm" marks a regular data message.
            val messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent)
            when (messageType) {
                "gcm" -> {
                    val url = intent.getStringExtra("url")
                    val intentUri = intent.getStringExtra("intentUri")
                    // The outer try guards fetching the push handler; the inner one guards the
                    // open calls and logs under the "PushService" tag. A null handler means the
                    // message is dropped.
                    try {
                        val pushService = LauncherApplication.Companion.getInstance().getPushHandler()
                        if (pushService != null) {
                            try {
                                // An intent URI takes precedence over a plain URL.
                                if (intentUri != null) {
                                    pushService.openIntentUri(intentUri)
                                } else if (url != null) {
                                    // If neither extra is present, nothing is opened.
                                    pushService.openUrl(url)
                                }
                            } catch (e: Exception) {
                                TimberLog.e("PushService", "", e)
                            }
                        }

                    } catch (e: Exception) {
                        TimberLog.e(TAG, "", e)
                    }

                }
                "deleted_messages" -> TimberLog.i(TAG, "Received deleted messages notification!!")
                "send_error" -> TimberLog.e(TAG, "Received send error!!")
            }
        }
    }
}
