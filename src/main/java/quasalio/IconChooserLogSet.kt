/*
 * Builds the log modules for icon-chooser, image-cropper and widget-list screens from the integer
 * logType passed in. slkList picks the Slk entries, and createSlk combines each one with the Sec
 * that getSec derives from logType. The init block hands the resulting list once to
 * LogModuleBuilder so getLogs can return its logs.
 */
package quasalio

import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.CustomLogProvider
import app.quasalio.LogModule
import app.quasalio.LogModuleBuilder

class IconChooserLogSet(private val logType: Int) : CustomLogProvider {
    private val logModuleBuilder: LogModuleBuilder
    /**
     * ICON_CHOOSER (1) has no branch here and falls to the seven-entry else list under
     * Sec.ICON_CHOOSER. WIDGET_LIST_TAB (0) gets TITLE, ITEM, ALL and CREATE under
     * Sec.WIDGET_LIST.
     */
    val slkList: List<LogModule>
        get() = when (logType) {
            IMAGE_CROPPER ->
                listOf(
                    createSlk(UltConst.Slk.CROP),
                )
            WIDGET_CHANGER_TAB ->
                listOf(
                    createSlk(UltConst.Slk.LIST_TAB),
                    createSlk(UltConst.Slk.ORIGINAL_TAB),
                    createSlk(UltConst.Slk.COLOR_FILTER),
                )
            WIDGET_LIST_TAB ->
                listOf(
                    createSlk(UltConst.Slk.TITLE),
                    createSlk(UltConst.Slk.ITEM),
                    createSlk(UltConst.Slk.ALL),
                    createSlk(UltConst.Slk.CREATE),
                )
            else ->
                listOf(
                    createSlk(UltConst.Slk.BACK),
                    createSlk(UltConst.Slk.COMPLETE),
                    createSlk(UltConst.Slk.CROP),
                    createSlk(UltConst.Slk.CUSTOM),
                    createSlk(UltConst.Slk.DELETE),
                    createSlk(UltConst.Slk.ADD),
                    createSlk(UltConst.Slk.ITEM),
                )
        }

    private fun createSlk(slk: UltConst.Slk): LogModule {
        return LogModule(getSec(logType), slk)
    }

    /**
     * WIDGET_LIST_TAB and any unknown value map to Sec.WIDGET_LIST; for example logType 9 logs the
     * seven-entry else list under that Sec.
     */
    private fun getSec(logType: Int): UltConst.Sec {
        return when (logType) {
            ICON_CHOOSER -> UltConst.Sec.ICON_CHOOSER
            IMAGE_CROPPER -> UltConst.Sec.IMAGE_CROPPER
            WIDGET_CHANGER_TAB -> UltConst.Sec.ICON_CHOOSER_WIDGET_CHANGER_TAB
            else -> UltConst.Sec.WIDGET_LIST
        }
    }

    override fun getLogs(): CustomLogList<*> = logModuleBuilder.logs

    companion object {
        const val WIDGET_LIST_TAB = 0
        const val ICON_CHOOSER = 1
        const val IMAGE_CROPPER = 2
        const val WIDGET_CHANGER_TAB = 3
    }

    init {
        logModuleBuilder = LogModuleBuilder(slkList)
    }
}
