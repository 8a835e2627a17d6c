/*
 * Builds the click-log link modules for one of several dialog screens, chosen by an integer flag,
 * and returns them through getLogs as a CustomLogProvider. The init block calls buildLinks once
 * and wraps its list in a LogModuleBuilder kept in builder. getLogs then only reads that builder
 * back. buildLinks reads nothing but flag, which as a primary-constructor property is already set
 * when init runs.
 */
package app.quasalio

import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

// The flag selects which set of dialog links this instance provides
class DialogLinkSet(
    val flag: Int
) : CustomLogProvider {

    /**
     * Assigned exactly once in init, where every branch stores LogModuleBuilder(buildLinks()), so
     * its contents depend only on what buildLinks returns for flag.
     */
    val builder: LogModuleBuilder

    /**
     * Flag 0, any negative value and any value above 11 reach the else branch, which builds the
     * same way; flag 0 still gets the B_P_CLK module because buildLinks matches 0 itself.
     */
    init {
        when (flag) {
            1 -> builder = LogModuleBuilder(buildLinks())
            2 -> builder = LogModuleBuilder(buildLinks())
            3 -> builder = LogModuleBuilder(buildLinks())
            4 -> builder = LogModuleBuilder(buildLinks())
            5 -> builder = LogModuleBuilder(buildLinks())
            6 -> builder = LogModuleBuilder(buildLinks())
            7 -> builder = LogModuleBuilder(buildLinks())
            8 -> builder = LogModuleBuilder(buildLinks())
            9 -> builder = LogModuleBuilder(buildLinks())
            10 -> builder = LogModuleBuilder(buildLinks())
            11 -> builder = LogModuleBuilder(buildLinks())
            else -> builder = LogModuleBuilder(buildLinks())
        }
    }

    /**
     * Every branch, including else, returns builder.logs, so the flag has no effect here beyond
     * what it chose at construction.
     */
    override fun getLogs(): CustomLogList<*> = when (flag) {
            0 -> builder.logs
            1 -> builder.logs
            2 -> builder.logs
            3 -> builder.logs
            4 -> builder.logs
            5 -> builder.logs
            6 -> builder.logs
            7 -> builder.logs
            8 -> builder.logs
            9 -> builder.logs
            10 -> builder.logs
            else -> builder.logs
        }

    /**
     * Maps flag to a list of LogModule, each given one Sec followed by the Slk values for that
     * section. Flags 0 to 10 have their own lists. Any other value, such as 11 or -1, falls to
     * else and gets a single NOTIFICATION module with OK only.
     */
    fun buildLinks(): List<LogModule> = when (flag) {
        0 -> listOf(
            LogModule(
                Sec.B_P_CLK,
                Slk.OK,
                Slk.CANCEL
            )
        )
        1 -> listOf(
            LogModule(
                Sec.DIALOG,
                Slk.OK,
                Slk.CANCEL
            )
        )
        2 -> listOf(
            LogModule(
                Sec.DIALOG,
                Slk.CHANGE_OTHER_APP,
                Slk.FINISH,
                Slk.DETAIL
            )
        )
        3 -> listOf(
            LogModule(
                Sec.SKIP,
                Slk.OK
            )
        )
        4 -> listOf(
            LogModule(
                Sec.OPEN_DRAWER,
                Slk.SWIPE
            )
        )
        5 -> listOf(
            LogModule(
                Sec.TELVATRA,
                Slk.NOTIFICATION
            )
        )
        // Flag 6 returns four modules, one per dialog section, each with OK and CANCEL.
        6 -> listOf(
            LogModule(
                Sec.FIRST_APP_INSTALL_DIALOG,
                Slk.OK,
                Slk.CANCEL
            ),
            LogModule(
                Sec.DOWNLOAD_THEME_DIALOG,
                Slk.OK,
                Slk.CANCEL
            ),
            LogModule(
                Sec.BACKUP_DIALOG,
                Slk.OK,
                Slk.CANCEL
            ),
            LogModule(
                Sec.FIRST_APP_ADD,
                Slk.OK,
                Slk.CANCEL
            )
        )
        7 -> listOf(
            LogModule(
                Sec.ARRANGE_APP,
                Slk.OK
            )
        )
        // Flag 8 also returns four modules, each with its own set of links; PERMISSION_DIALOG has
        // OK alone.
        8 -> listOf(
            LogModule(
                Sec.CHOOSE_NUMBER,
                Slk.PHONEBOOK,
                Slk.NEWDATA,
                Slk.CANCEL
            ),
            LogModule(
                Sec.PHONE_CALL,
                Slk.CALL,
                Slk.CHANGE,
                Slk.DELETE
            ),
            LogModule(
                Sec.DELETE_DIALOG,
                Slk.OK,
                Slk.CANCEL
            ),
            LogModule(
                Sec.PERMISSION_DIALOG,
                Slk.OK
            )
        )
        9 -> listOf(
            LogModule(
                Sec.LOCAL_BACKUP,
                Slk.BACKUP,
                Slk.RESTORE,
                Slk.DELETE,
                Slk.APP,
                Slk.RETURN,
                Slk.HELP,
                Slk.NOTICE
            )
        )
        10 -> listOf(
            LogModule(
                Sec.BACKUP_RESTRICTED_DIALOG,
                Slk.EDIT,
                Slk.CLOSE
            )
        )
        else -> listOf(
            LogModule(
                Sec.NOTIFICATION,
                Slk.OK
            )
        )
    }

}
