/*
 * Builds, at construction, a fixed list of log modules for one section and hands it out through
 * getLogs. Each constructor sets type and section first, then passes the result of buildButtons to
 * LogModuleBuilder. buildButtons picks a set of Slk values by type, and buildButton pairs one Slk
 * with the section.
 */
package app.share

import app.quasalio.CustomLogProvider
import app.quasalio.LogModule
import app.quasalio.LogModuleBuilder
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

class ShareMenu : CustomLogProvider {
    private val logs: LogModuleBuilder
    private val section: Sec
    private val type: Int

    /**
     * Both branches store sec as given. Type 1 yields eight modules, and any other number yields
     * the list that buildButtons picks for it.
     */
    constructor(sec: Sec, number: Int) {
        this.type = number
        if (number == 1) {
            this.section = sec
            this.logs = LogModuleBuilder(buildButtons())
        } else {
            this.section = sec
            this.logs = LogModuleBuilder(buildButtons())
        }
    }

    /**
     * For example, 3 gives ICON_IMAGE_CROPPER with one CROP module, and 4 gives
     * ICON_CHOOSER_WIDGET_CHANGER with SELECT, CANCEL and OK. Any other value gives
     * ICON_CHOOSER_CUSTOM.
     */
    constructor(number: Int) {
        // Type and section must be assigned before buildButtons runs, because it reads both.
        this.type = number
        if (number == 3) {
            this.section = Sec.ICON_IMAGE_CROPPER
            this.logs = LogModuleBuilder(buildButtons())
        } else if (number != 4) {
            this.section = Sec.ICON_CHOOSER_CUSTOM
            this.logs = LogModuleBuilder(buildButtons())
        } else {
            this.section = Sec.ICON_CHOOSER_WIDGET_CHANGER
            this.logs = LogModuleBuilder(buildButtons())
        }
    }

    /**
     * Every type returns the list that was built once at construction.
     */
    override fun getLogs(): CustomLogList<*> {
        return when (type) {
            0 -> logs.logs
            1 -> logs.logs
            2 -> logs.logs
            3 -> logs.logs
            else -> logs.logs
        }
    }

    fun buildButtons(): List<LogModule> {
        return when (type) {
            0 -> listOf(LogModule(section, Slk.KEYWORD, Slk.OK, Slk.CANCEL))
            1 -> listOf(
                LogModule(section, Slk.LINE),
                LogModule(section, Slk.TWITTER),
                LogModule(section, Slk.FACEBOOK),
                LogModule(section, Slk.INSTAGRRAM),
                LogModule(section, Slk.OTHER),
                LogModule(section, Slk.CANCEL),
                LogModule(section, Slk.CHECKBOX),
                LogModule(section, Slk.SELF)
            )
            2 -> listOf(
                buildButton(Slk.BACK),
                buildButton(Slk.COMPLETE)
            )
            3 -> listOf(buildButton(Slk.CROP))
            else -> listOf(
                buildButton(Slk.SELECT),
                buildButton(Slk.CANCEL),
                buildButton(Slk.OK)
            )
        }
    }

    /**
     * Every type yields LogModule(section, slk), so type affects the result only through section.
     */
    fun buildButton(slk: Slk?): LogModule {
        return when (type) {
            2 -> LogModule(section, slk)
            3 -> LogModule(section, slk)
            else -> LogModule(section, slk)
        }
    }
}
