/*
 * Maps each background component class to a fixed integer job id; idOf scans the entries in
 * declaration order and returns the id of the first one whose class equals the target, or -1 when
 * none matches.
 */
package com.quabevik.aqua.launcher.app.service

import com.quabevik.aqua.launcher.app.CampaignTrackingReceiver
import com.quabevik.aqua.launcher.app.global.GCMIntentService
import jp.co.weltalin.android.saloon.service.AssistSearchService
import jp.co.weltalin.android.saloon.service.BuzzWordService

enum class JobId(private val clazz: Class<*>, internal val id: Int) {
    CAMPAIGN_TRACKING(CampaignTrackingReceiver.CampaignTrackingIntentService::class.java, 1),
    PICKUP_RANKING_NOTIFICATION(BuzzWordService::class.java, 2),
    PICKUP_RANKING(AssistSearchService::class.java, 3),
    GCM_MESSAGE(GCMIntentService::class.java, 4);

    companion object {
        private const val NOT_FOUND = -1

        fun idOf(target: Class<*>): Int {
            return values().firstOrNull { type ->
                type.clazz == target
            }?.id ?: NOT_FOUND
        }
    }
}
