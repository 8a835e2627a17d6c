/*
 * Builds the log modules for the filter screen and several onboarding and wallpaper-picker
 * screens, selected by the constructor's logType. slkList chooses the Slk entries, and createSlk
 * tags each with the Sec that getSec returns for the same logType. The init block passes the list
 * once to LogModuleBuilder, whose logs getLogs returns to CustomLogProvider callers.
 */
package quasalio

import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.CustomLogProvider
import app.quasalio.LogModule
import app.quasalio.LogModuleBuilder

class FilterLogSet(private val logType: Int) : CustomLogProvider {
    private val logModuleBuilder: LogModuleBuilder
    /**
     * Recomputed on every read, so each access creates new LogModule instances. FILTER (0) and any
     * unlisted value share the else list of five entries: COLOR, ITEM, EDIT, CREATE and BACK.
     */
    val slkList: List<LogModule>
        get() = when (logType) {
            IWIDGET_ICON_EDIT_ONBOARDING ->
                listOf(
                    createSlk(UltConst.Slk.OK),
                )
            ICON_CHOOSER_DEVICE_ICON_CHOOSER ->
                listOf(
                    createSlk(UltConst.Slk.SELECT),
                )
            ICON_CHOOSER_ICON_CUSTOMIZE_ONBOARDING ->
                listOf(
                    createSlk(UltConst.Slk.OK),
                )
            // This onboarding logs three steps, FIRST, SECOND and THIRD, all under
            // Sec.ICON_CHOOSER_PREVIEW_ONBOARDING.
            HOME_WALLPAPER_IMAGE_PICKER_ONBOARDING ->
                listOf(
                    createSlk(UltConst.Slk.FIRST),
                    createSlk(UltConst.Slk.SECOND),
                    createSlk(UltConst.Slk.THIRD),
                )
            WALLPAPER_IMAGE_PICKER ->
                listOf(
                    createSlk(UltConst.Slk.CLOSE),
                    createSlk(UltConst.Slk.ITEM),
                    createSlk(UltConst.Slk.OK),
                    createSlk(UltConst.Slk.FOLDER),
                )
            else ->
                listOf(
                    createSlk(UltConst.Slk.COLOR),
                    createSlk(UltConst.Slk.ITEM),
                    createSlk(UltConst.Slk.EDIT),
                    createSlk(UltConst.Slk.CREATE),
                    createSlk(UltConst.Slk.BACK),
                )
        }

    private fun createSlk(slk: UltConst.Slk): LogModule {
        return LogModule(getSec(logType), slk)
    }

    /**
     * The parameter shadows the property of the same name, and the only caller passes that
     * property; values outside 1 to 5 map to Sec.FILTER.
     */
    private fun getSec(logType: Int): UltConst.Sec {
        return when (logType) {
            IWIDGET_ICON_EDIT_ONBOARDING -> UltConst.Sec.IW_HOWTO
            ICON_CHOOSER_DEVICE_ICON_CHOOSER -> UltConst.Sec.ICON_CHOOSER_DEVICE_ICON_CHOOSER
            ICON_CHOOSER_ICON_CUSTOMIZE_ONBOARDING -> UltConst.Sec.ICON_CHOOSER_ICON_CUSTOMIZE_ONBOARDING
            HOME_WALLPAPER_IMAGE_PICKER_ONBOARDING -> UltConst.Sec.ICON_CHOOSER_PREVIEW_ONBOARDING
            WALLPAPER_IMAGE_PICKER -> UltConst.Sec.WALLPAPER_IMAGE_PICKER
            else -> UltConst.Sec.FILTER
        }
    }

    override fun getLogs(): CustomLogList<*> = logModuleBuilder.logs

    companion object {
        const val FILTER = 0
        const val IWIDGET_ICON_EDIT_ONBOARDING = 1
        const val ICON_CHOOSER_DEVICE_ICON_CHOOSER = 2
        const val ICON_CHOOSER_ICON_CUSTOMIZE_ONBOARDING = 3
        const val HOME_WALLPAPER_IMAGE_PICKER_ONBOARDING = 4
        const val WALLPAPER_IMAGE_PICKER = 5
    }

    /**
     * logType is a constructor property, so it is already set when this block reads slkList.
     */
    init {
        logModuleBuilder = LogModuleBuilder(slkList)
    }
}
