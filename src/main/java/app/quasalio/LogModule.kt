/*
 * Pairs a section with its links, copying the passed array.
 */
package app.quasalio

import jp.co.weltalin.android.ult.UltConst

class LogModule(val sec: UltConst.Sec, vararg slks: UltConst.Slk?) {
    val slks: Array<out UltConst.Slk?> = slks.clone()
}
