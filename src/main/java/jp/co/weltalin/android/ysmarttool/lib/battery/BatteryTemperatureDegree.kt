/*
 * Float-valued function object bound to a BatteryTemperature; invoking it throws
 * NullPointerException rather than returning a value.
 */
package jp.co.weltalin.android.ysmarttool.lib.battery

internal class BatteryTemperatureDegree(private val outer: BatteryTemperature) : () -> Float {

    override fun invoke(): Float {
        throw NullPointerException()
    }
}
