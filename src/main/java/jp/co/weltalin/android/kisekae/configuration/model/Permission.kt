/*
 * Holds the boolean feature flags that sit under the remote configuration's permission object;
 * each flag is false unless set.
 */
package jp.co.weltalin.android.kisekae.configuration.model

import androidx.annotation.Keep

@Keep
data class Permission(
    val referral: Boolean = false,
    val campaignPromotion: Boolean = false,
    val campaignSearchWidget: Boolean = false,
    val interstitialAdAfterOptimize: Boolean = false,
    val enableGdpr: Boolean = false,
    val updateNotification: Boolean = false,
    val weeklyBuzzWordModule: Boolean = false,
)
