package jp.co.weltalin.android.ysmarttool.lib.battery

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * The battery's temperature, read from the sticky battery-changed broadcast, which gives it in
 * tenths of a degree Celsius.
 */
class BatteryTemperature(private val context: Context) {
    /** Degrees Celsius, or NaN when the system has no battery status. */
    fun degree(): Float {
        val status: Intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return Float.NaN
        return status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f
    }
}
