/*
 * Builds the log modules for one app-changer screen, chosen by the integer logType given to the
 * constructor. The slkList getter picks which Slk entries the screen logs, and createSlk pairs
 * each entry with the Sec that getSec derives from the same logType. The init block hands that
 * list once to LogModuleBuilder, and getLogs returns that builder's logs.
 */
package quasalio

import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.CustomLogProvider
import app.quasalio.LogModule
import app.quasalio.LogModuleBuilder

class AppChangerLogSet(private val logType: Int) : CustomLogProvider {
    private val logModuleBuilder: LogModuleBuilder
    /**
     * A getter, not a stored list: each read builds fresh LogModule objects, and the builder only
     * receives the list read in init. ICON_LIST has no branch of its own, so it gets SELECT,
     * CANCEL and OK under Sec.APP_CHANGER.
     */
    val slkList: List<LogModule>
        get() = when (logType) {
            ICON_CUSTOMIZE ->
                listOf(
                    createSlk(UltConst.Slk.SELECT),
                )
            CHOOSER_IMAGE_GALLERY ->
                listOf(
                    createSlk(UltConst.Slk.CANCEL),
                    createSlk(UltConst.Slk.ITEM),
                    createSlk(UltConst.Slk.RESTORE),
                    createSlk(UltConst.Slk.NEXT),
                )
            WIDGET_CUSTOMIZE ->
                listOf(
                    createSlk(UltConst.Slk.CLOCK),
                    createSlk(UltConst.Slk.BATTERY),
                    createSlk(UltConst.Slk.SEARCH),
                )
            WIDGET_CREATE ->
                listOf(
                    createSlk(UltConst.Slk.BACK),
                    createSlk(UltConst.Slk.SAVE),
                    createSlk(UltConst.Slk.DELETE),
                )
            else ->
                listOf(
                    createSlk(UltConst.Slk.SELECT),
                    createSlk(UltConst.Slk.CANCEL),
                    createSlk(UltConst.Slk.OK),
                )
        }

    fun createSlk(slk: UltConst.Slk): LogModule {
        return LogModule(getSec(logType), slk)
    }

    /**
     * Unknown values fall to WIDGET_CREATE; for example logType 7 yields the else Slk list
     * (SELECT, CANCEL, OK) under Sec.WIDGET_CREATE.
     */
    private fun getSec(logType: Int): UltConst.Sec {
        return when (logType) {
            ICON_LIST -> UltConst.Sec.APP_CHANGER
            ICON_CUSTOMIZE -> UltConst.Sec.ICON_CHOOSER_ICON_CUSTOMIZE
            CHOOSER_IMAGE_GALLERY -> UltConst.Sec.IMAGE_GALLERY
            WIDGET_CUSTOMIZE -> UltConst.Sec.ICON_CHOOSER_WIDGET_CUSTOM_TOP
            else -> UltConst.Sec.WIDGET_CREATE
        }
    }

    override fun getLogs(): CustomLogList<*> = logModuleBuilder.logs

    companion object {
        const val WIDGET_CREATE = 0
        const val ICON_LIST = 1
        const val ICON_CUSTOMIZE = 2
        const val CHOOSER_IMAGE_GALLERY = 3
        const val WIDGET_CUSTOMIZE = 4
    }

    init {
        logModuleBuilder = LogModuleBuilder(slkList)
    }
}
