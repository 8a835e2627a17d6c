/*
 * Builds the click-log link modules for one of several screens and dialogs picked by an integer
 * flag, and returns them through getLogs as a CustomLogProvider. Construction calls buildLinks
 * once, wraps its result in a LogModuleBuilder stored in builder, and getLogs only reads that
 * builder back. It follows the same pattern as DialogLinkSet, but with its own section lists.
 */
package app.quasalio

import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

// The flag selects which set of section links this instance provides
class SectionLinkSet(
    val flag: Int
) : CustomLogProvider {

    /**
     * Set once in init; its modules are fixed for the life of the instance.
     */
    val builder: LogModuleBuilder

    /**
     * Each branch, including else for flag 0 and any value outside 1 to 10, assigns
     * LogModuleBuilder(buildLinks()), so the flag matters only inside buildLinks.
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
            else -> builder = LogModuleBuilder(buildLinks())
        }
    }

    /**
     * All branches return builder.logs; flag 10 and above use else and still get the list chosen
     * at construction.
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
            else -> builder.logs
        }

    /**
     * Flags 0 to 9 have their own lists, and anything else falls to else. For example, flag 10
     * gives one DIALOG module with OK, NEGATIVE and NEUTRAL, and so does -3.
     */
    fun buildLinks(): List<LogModule> = when (flag) {
        0 -> listOf(
            LogModule(
                Sec.APP_SRCH,
                Slk.MOVE_TO_APP,
                Slk.LAUNCH,
                Slk.CLEAR_SEARCH_HISTORY,
                Slk.CLEAR_SEARCH_HISTORY_OK,
                Slk.CLEAR_SEARCH_HISTORY_CANCEL
            )
        )
        1 -> listOf(
            LogModule(
                Sec.DIALOG,
                Slk.CANCEL,
                Slk.OPEN
            )
        )
        2 -> listOf(
            LogModule(
                Sec.GUIDE,
                Slk.OK
            )
        )
        3 -> listOf(
            LogModule(
                Sec.DL_T_DLG,
                Slk.REPLACE,
                Slk.ADD,
                Slk.CANCEL
            )
        )
        // Flag 4 gives three modules; its GUIDE module matches the one that flag 2 returns alone.
        4 -> listOf(
            LogModule(
                Sec.IW_STRT,
                Slk.OK
            ),
            LogModule(
                Sec.GUIDE,
                Slk.OK
            ),
            LogModule(
                Sec.FENREVIO_DOWNLOAD_TOTAL,
                Slk.FENREVIO_ID
            )
        )
        5 -> listOf(
            LogModule(
                Sec.PUSH,
                Slk.NOTIFICATION
            )
        )
        6 -> listOf(
            LogModule(
                Sec.DIALOG,
                Slk.OK,
                Slk.CANCEL
            )
        )
        7 -> listOf(
            LogModule(
                Sec.SYSTEM_ADD,
                Slk.OK
            )
        )
        // Flag 8 gives eleven modules. DELETE_FIX is listed under both IMG and FOLDER, and
        // IMG_DELETE and FOLDER_DELETE appear both as links under FOLDER and as sections of their
        // own.
        8 -> listOf(
            LogModule(
                Sec.APPLY_WALLPAPER,
                Slk.OK
            ),
            LogModule(
                Sec.IMG,
                Slk.ADD_NEW,
                Slk.ADD_IMAGE,
                Slk.ADD_FOLDER,
                Slk.ADD_SYSTEM,
                Slk.DELETE,
                Slk.DELETE_FIX,
                Slk.CROP
            ),
            LogModule(
                Sec.FOLDER,
                Slk.RENAME,
                Slk.IMG_DELETE,
                Slk.FOLDER_DELETE,
                Slk.DELETE_FIX
            ),
            LogModule(
                Sec.IMG_ADD,
                Slk.OK
            ),
            LogModule(
                Sec.IMG_CUT,
                Slk.OK,
                Slk.CANCEL
            ),
            LogModule(
                Sec.FOLDER_ADD,
                Slk.OK,
                Slk.CANCEL
            ),
            LogModule(
                Sec.FOLDER_NAME,
                Slk.OK,
                Slk.CANCEL
            ),
            LogModule(
                Sec.WLP_SET,
                Slk.OK
            ),
            LogModule(
                Sec.WLP_NOSET,
                Slk.OK
            ),
            LogModule(
                Sec.FOLDER_DELETE,
                Slk.OK,
                Slk.CANCEL
            ),
            LogModule(
                Sec.IMG_DELETE,
                Slk.OK,
                Slk.CANCEL
            )
        )
        9 -> listOf(
            LogModule(
                Sec.DIALOG,
                Slk.UPLOAD,
                Slk.CANCEL
            )
        )
        else -> listOf(
            LogModule(
                Sec.DIALOG,
                Slk.OK,
                Slk.NEGATIVE,
                Slk.NEUTRAL
            )
        )
    }

}
