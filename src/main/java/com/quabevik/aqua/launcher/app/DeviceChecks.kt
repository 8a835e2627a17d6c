/*
 * Reads the device maker and model from Build so other code can branch on particular hardware.
 */
package com.quabevik.aqua.launcher.app

import android.os.Build
import android.text.TextUtils

object DeviceChecks {
    /**
     * Set once, when the object is first used, by a case-insensitive match on the manufacturer
     * string.
     */
    val isHuawei = "HUAWEI".equals(Build.MANUFACTURER, true)
    val isSamsung = "SAMSUNG".equals(Build.MANUFACTURER, ignoreCase = true)
    val isOppo = "OPPO".equals(Build.MANUFACTURER, ignoreCase = true)

    fun isHuaweiVnsL22(): Boolean {
        var result = false
        try {
            val model = Build.MODEL
            // The model must match exactly apart from case; any exception while reading it leaves
            // the result false.
            if (!TextUtils.isEmpty(model) && model.equals("HUAWEI VNS-L22", ignoreCase = true)) {
                result = true
            }
        } catch (ignore: Exception) {
        }
        return result
    }
}
