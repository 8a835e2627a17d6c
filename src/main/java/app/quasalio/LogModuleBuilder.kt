/*
 * Turns each LogModule into one link module in logs, in list order; an empty list leaves logs
 * empty.
 */
package app.quasalio

import jp.co.weltalin.android.customlog.CustomLogLinkModuleCreator
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap

class LogModuleBuilder(modules: List<LogModule>) {
    val logs: CustomLogList<CustomLogMap> = CustomLogList()

    init {
        for (lm in modules) {
            val module = CustomLogLinkModuleCreator(lm.sec.value)
            for (slk in lm.slks) {
                // A null slk passes null straight to addLinks.
                module.addLinks(slk?.value)
            }
            logs.add(module.get())
        }
    }
}
