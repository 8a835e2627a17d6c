package com.quabevik.aqua.launcher.app.global

import a.f.b.a.h.a_2

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.service.JobId
import com.quabevik.common.util.TimberLog

import h.h.e.d
import h.h.e.m_2

import launcher.shared.core.lib.push.PushService

class GCMIntentService : m_2() {
    companion object {
        val TAG: String = GCMIntentService::class.java.getSimpleName()

        fun enqueueWork(context: Context, work: Intent) {
            d.a(context, ComponentName(context.packageName, GCMIntentService::class.java.name),
                JobId.getJobId(GCMIntentService::class.java), work)
        }
    }

    override fun a(intent: Intent) {
        val extras = intent.extras
        if (extras != null && !extras.isEmpty) {
            val messageType = a_2.a(this).a(intent)
            when (messageType) {
                "gcm" -> {
                    val url = intent.getStringExtra("url")
                    val intentUri = intent.getStringExtra("intentUri")
                    try {
                        val pushService = LauncherApplication.Companion.getInstance().getPushHandler()
                        if (pushService != null) {
                            pushService as PushService
                            try {
                                // An intent URI takes precedence over a plain URL.
                                if (intentUri != null) {
                                    pushService.openIntentUri(intentUri)
                                } else if (url != null) {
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
