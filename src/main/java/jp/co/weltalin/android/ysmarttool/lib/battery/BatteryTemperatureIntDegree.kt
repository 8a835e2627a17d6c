/*
 * Int-valued function object bound to a BatteryTemperature; invoking it throws
 * NullPointerException rather than returning a value.
 */
package jp.co.weltalin.android.ysmarttool.lib.battery

internal class BatteryTemperatureIntDegree(private val outer: BatteryTemperature) : () -> Int {

    override fun invoke(): Int {
        throw NullPointerException()
    }
}
