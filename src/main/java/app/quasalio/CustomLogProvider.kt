/*
 * Declares one method that hands back a custom log list.
 */
package app.quasalio

import jp.co.weltalin.android.customlog.CustomLogList

interface CustomLogProvider {
    fun getLogs() : CustomLogList<*>
}
