/*
 * Receives Play Store install-referrer broadcasts and direct calls, and hands the referrer to a
 * background job that rewrites it, stores it and forwards it to the analytics receiver. onReceive
 * and every processInstallReferrer overload meet in handleReferrer, which filters the input and
 * enqueues CampaignTrackingIntentService work. The service's onHandleWork reads the referrer extra
 * and records it with ReferrerTracker. It then converts the referrer in two stages, saves the
 * result in HomePrefs and rebroadcasts the unconverted extras to the analytics
 * CampaignTrackingReceiver.
 */
package com.quabevik.aqua.launcher.app

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.login.LoginUtils
import app.referrer.ReferrerQueryConverter
import com.quabevik.aqua.launcher.app.service.JobId
import com.quabevik.common.util.TimberLog
import androidx.core.app.JobIntentService
import app.referrer.ReferrerTracker
import timber.log.Timber
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class CampaignTrackingReceiver : BroadcastReceiver() {
    companion object {
        const val TAG: String = "CampaignTrackingReceiver"     // logcat tag
        const val INSTALL_ACTION: String = "com.android.vending.INSTALL_REFERRER"
        const val CAMPAIGN_KEY: String = "referrer"
        const val FROM_BROADCAST: String = "fromBroadcast"


        // google play install referrer 를 처리한다.
        // key 는 항상 "referrer" 로 들어온다.
        @JvmStatic
        fun processInstallReferrer(context: Context?, referrer: String?) =
                processInstallReferrer(context, referrer, Intent(INSTALL_ACTION))

        @JvmStatic
        fun processInstallReferrer(context: Context?, referrer: String?, intent: Intent?) =
                processInstallReferrer(context, referrer, intent, false)

        /**
         * Direct calls default fromBroadCast to false; only onReceive passes true.
         */
        @JvmStatic
        fun processInstallReferrer(context: Context?, referrer: String?, intent: Intent?, fromBroadCast: Boolean) =
                handleReferrer(context, referrer, intent, fromBroadCast)

        @Suppress("NAME_SHADOWING")
        private fun handleReferrer(context: Context?, refferer: String? = null, intent: Intent?, fromBroadCast: Boolean): Unit {
            // Work is enqueued only when the context and referrer are non-null and the intent's
            // action is exactly INSTALL_ACTION. A null intent fails the action check, while the
            // single-argument overload always passes it by building its own INSTALL_ACTION intent.
            if (context == null || INSTALL_ACTION != intent?.action || refferer == null) return
            CampaignTrackingIntentService.enqueueReferrer(context, refferer, fromBroadCast)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) =
            handleReferrer(context, intent?.getStringExtra(CAMPAIGN_KEY), intent, true)


    // for background worker
    class CampaignTrackingIntentService : JobIntentService() {
        companion object {
            /**
             * Packs the two extras that onHandleWork(intent) reads later; the job id is derived from the
             * service class.
             */
            fun enqueueReferrer(context: Context, campaign: String, fromBroacast: Boolean) =
                    Intent().let {
                        it.putExtra(CAMPAIGN_KEY, campaign)
                        it.putExtra(FROM_BROADCAST, fromBroacast)
                        it.setClass(context, CampaignTrackingIntentService::class.java)
                        // The component name and the job id are both computed from the service
                        // class.
                        JobIntentService.enqueueWork(context,
                                ComponentName(context.packageName, CampaignTrackingIntentService::class.java.name),
                                JobId.idOf(CampaignTrackingIntentService::class.java),
                                it)
                    }
        }

        // JobIntentService runs this on a background thread. A conversion failure is logged and
        // falls back to an earlier value, so it does not stop the storing and rebroadcasting
        // below.
        override fun onHandleWork(intent: Intent) {
            val campaign = intent.getStringExtra(CAMPAIGN_KEY)
            ReferrerTracker.track(campaign)

            // converter 통해서 referrer 를 변환
            val converter = ReferrerQueryConverter()
            val converterReferrer =
                    try {
                        campaign.let {
                            val hashMap = LoginUtils.parseReferrer(it) as MutableMap<String, String>
                            LoginUtils.parseQueryInto("utm_content", hashMap)

                            // fenrevio 값이 숫자가 아니면 id 값을 사용한다.
                            val id = hashMap["fenrevio"]?.let { value ->
                                try {
                                    java.lang.Long.valueOf(value)
                                } catch (ignored: Exception) {
                                    null
                                }
                            } ?: hashMap["id"].let { value ->
                                when (value) {
                                    null -> 0L
                                    else ->
                                        try {
                                            java.lang.Long.parseLong(value)
                                        } catch (ignored: Exception) {
                                            0L
                                        }
                                }
                            }

                            // An id of 0 keeps the referrer as it came in; any other id sends it
                            // through toUtmQuery.
                            when (id) {
                                0L -> it
                                else ->
                                    converter.toUtmQuery(it)
                            }
                        }.let {
                            try {
                                val utmTerm = LoginUtils.parseReferrer(it)["utm_term"]
                                // Only a utm_term starting with hpkapk_ triggers the rewrite;
                                // otherwise the first-stage result passes through unchanged.
                                when {
                                    utmTerm == null || TextUtils.isEmpty(utmTerm) -> it
                                    !utmTerm.startsWith("hpkapk_") -> it
                                    else ->
                                        (LoginUtils.parseReferrer(it) as MutableMap<String, String>).let { map ->
                                            map["utm_term"]?.let { value -> map["utm_buzz"] = value }
                                            map["utm_term"]?.let { value -> map["utm_buzz"] = value }
                                            // Moves the utm_term value under utm_buzz, so
                                            // utm_term=hpkapk_x yields utm_buzz=hpkapk_x with no
                                            // utm_term left.
                                            map.remove("utm_term")

                                            map.keys.let { keys ->
                                                var queryString = ""

                                                // Rebuilds the query from the remaining keys in the
                                                // map's iteration order, joining pairs with & and
                                                // URL-encoding only the values as UTF-8.
                                                for (key in keys) {
                                                    if (!TextUtils.isEmpty(queryString)) {
                                                        queryString += "&"
                                                    }

                                                    map[key]?.let { value ->
                                                        try {
                                                            queryString += key + "=" + URLEncoder.encode(value, "UTF-8")
                                                        } catch (e: UnsupportedEncodingException) {
                                                            Timber.w(e)
                                                        }
                                                    }
                                                }
                                                queryString
                                            }
                                        }
                                }.also { converted ->
                                    if (!campaign.equals(converted))
                                        TimberLog.d("ReferrerConverter", "do convert referrer, converted value is " + converted)
                                }
                            } catch (e: Exception) {
                                // A failure in the second stage keeps the first-stage result,
                                // while a failure in the first stage, caught by the outer catch,
                                // falls back to the raw campaign.
                                Timber.w(e)
                                it
                            }
                        }
                    } catch (e: Exception) {
                        Timber.w(e)
                        campaign
                    }

            // converter 된 referrer 값을 저장해놓는다.
            HomePrefs.InstallReferrerPrefs.INSTALL_REFERRER.setValue(this, converterReferrer)

            // analytics - google play install referrer 처리를 위해 plugin 초기화.
            LauncherApplication.getInstance().controllerLoader.createAnalyticsController()
            // The forwarded intent copies this job intent's action and extras, so the analytics
            // receiver gets the original referrer extra, not the converted value saved above.
            Intent(this, com.google.android.gms.analytics.CampaignTrackingReceiver::class.java).also {
                it.action = intent.action
                it.putExtras(intent.extras)
                sendBroadcast(it)
            }
        }
    }
}
