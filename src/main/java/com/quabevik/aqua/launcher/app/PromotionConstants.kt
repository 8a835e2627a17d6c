/*
 * Names two activities by component and maps each one's package name to a campaign parameter
 * string.
 */
package com.quabevik.aqua.launcher.app

import android.content.ComponentName

object PromotionConstants {
    /**
     * Only yjTopComponent is exposed to Java as a plain static field; the other two are reached
     * through getters.
     */
    @JvmField
    val yjTopComponent = ComponentName("jp.co.weltalin.android.yjtop",
            "jp.co.weltalin.android.yjtop.YJTopActivity")
    val yBrowserComponent = ComponentName("jp.co.weltalin.android.ybrowser",
            "jp.co.weltalin.android.ybrowser.YBrowserBrowserActivity")
    val packageCampaignParams = mapOf(
            yBrowserComponent.packageName to "buzzbrowser_popup",
            yjTopComponent.packageName to "utm_source%3Dbuzzhome%26utm_medium%3Dyjapp_install")
}
