/*
 * Turns an integer kind into a fixed list of LogModule entries and serves the logs of a
 * LogModuleBuilder built from that list through CustomLogProvider. The init block reads the
 * entries getter once. That getter switches on kind and builds a new listOf of LogModule values,
 * each pairing one UltConst.Sec constant with one or more UltConst.Slk constants. The builder is
 * kept in data, and getLogs returns its logs on every call. Kinds 0 through 10 each have their own
 * list; any other kind, including 11, falls to a single PROMENADE module with CONVERSION.
 */
package app.quasalio

import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.ult.UltConst

/**
 * kind is the only input. It is read by the entries getter during init and by getLogs on each
 * call, and as a val it cannot change between the two.
 */
class MenuLogProvider(private val kind: Int) : CustomLogProvider {

    /**
     * Set exactly once in init and never reassigned, so every getLogs call reaches the same
     * builder, created from the list that entries returned at construction time.
     */
    private val data: LogModuleBuilder

    /**
     * Reading entries here works even though it is declared further down. It has only a getter and
     * no backing field, so the access just runs the when on kind, which the primary constructor
     * has already stored. If entries were turned into a stored property with an initializer, that
     * initializer would run after this block and the value would not yet be set here.
     */
    init {
        // Every branch, 1 through 11 and else, builds the builder the same way, so what differs
        // between kinds comes only from entries. For kind 0 this when takes the else branch, yet
        // entries still matches its own 0 branch and yields the 11-module list.
        data = when (kind) {
            1 -> {
                LogModuleBuilder(entries)
            }

            2 -> {
                LogModuleBuilder(entries)
            }

            3 -> {
                LogModuleBuilder(entries)
            }

            4 -> {
                LogModuleBuilder(entries)
            }

            5 -> {
                LogModuleBuilder(entries)
            }

            6 -> {
                LogModuleBuilder(entries)
            }

            7 -> {
                LogModuleBuilder(entries)
            }

            8 -> {
                LogModuleBuilder(entries)
            }

            9 -> {
                LogModuleBuilder(entries)
            }

            10 -> {
                LogModuleBuilder(entries)
            }

            11 -> {
                LogModuleBuilder(entries)
            }

            else -> {
                // Reached by kind 0 and by any kind below 0 or above 11. For example, kind 12 ends
                // up here, and entries then gives it the PROMENADE module.
                LogModuleBuilder(entries)
            }
        }
    }

    /**
     * Each branch returns data.logs, so the result is the logs of the one builder made in init,
     * whatever kind is; kind only mattered when entries picked the list.
     */
    override fun getLogs(): CustomLogList<*> {
        return when (kind) {
            1 -> {
                data.logs
            }

            2 -> {
                data.logs
            }

            3 -> {
                data.logs
            }

            4 -> {
                data.logs
            }

            5 -> {
                data.logs
            }

            6 -> {
                data.logs
            }

            7 -> {
                data.logs
            }

            8 -> {
                data.logs
            }

            9 -> {
                data.logs
            }

            10 -> {
                data.logs
            }

            11 -> {
                data.logs
            }

            else -> {
                data.logs
            }
        }
    }

    // Sections and their links for the screen selected by kind
    private val entries: List<LogModule>
        get() = when (kind) {
            // Kind 0 yields 11 modules. An Slk value can sit under several Sec constants:
            // HIDDEN_APPS and NEW_FOLDER appear under both A_MNU and A_L_P_M. The two drawer
            // modules share most links, VERTICAL_DRAWER having 10 and HORIZONTAL_DRAWER 11, since
            // the latter drops SEARCH_BOX and adds MY_SEARCH and LAUNCH_APP_SEARCH.
            0 -> {
                listOf(
                    LogModule(UltConst.Sec.A_F_EDT, UltConst.Slk.OK),
                    LogModule(UltConst.Sec.A_A_F, UltConst.Slk.OK),
                    LogModule(UltConst.Sec.A_R_A_F, UltConst.Slk.USE_OFTEN, UltConst.Slk.WANT_USE),
                    LogModule(
                        UltConst.Sec.A_MNU,
                        UltConst.Slk.NEW_FOLDER,
                        UltConst.Slk.SORT,
                        UltConst.Slk.HIDDEN_APPS,
                        UltConst.Slk.CHANGE_GRID,
                        UltConst.Slk.VERTICAL_DRAWER
                    ),
                    LogModule(
                        UltConst.Sec.A_SET,
                        UltConst.Slk.ALLAPPS,
                        UltConst.Slk.FAVORITE,
                        UltConst.Slk.APPWIDGET
                    ),
                    LogModule(
                        UltConst.Sec.A_L_P_M,
                        UltConst.Slk.APP_INFO,
                        UltConst.Slk.HIDDEN_APPS,
                        UltConst.Slk.UNINSTALL,
                        UltConst.Slk.NEW_FOLDER,
                        UltConst.Slk.RENAME_FOLDER,
                        UltConst.Slk.UNFOLD,
                        UltConst.Slk.ADD_TO_FAVORITE
                    ),
                    LogModule(
                        UltConst.Sec.BUZZHOME_WIDGET_SUGGEST_FROM_BUZZ_WIDGET,
                        UltConst.Slk.OK,
                        UltConst.Slk.CANCEL,
                        UltConst.Slk.RUN_NORMAL
                    ),
                    LogModule(
                        UltConst.Sec.VERTICAL_DRAWER,
                        UltConst.Slk.WEB_SEARCH,
                        UltConst.Slk.WEB_SEARCH_ENTER,
                        UltConst.Slk.APP_SEARCH,
                        UltConst.Slk.SEARCH_BOX,
                        UltConst.Slk.PLUS_BUTTON,
                        UltConst.Slk.DELETE_BUTTON,
                        UltConst.Slk.DELETE_SWIPE,
                        UltConst.Slk.BRST,
                        UltConst.Slk.CLIP,
                        UltConst.Slk.RECENTLY
                    ),
                    LogModule(
                        UltConst.Sec.HORIZONTAL_DRAWER,
                        UltConst.Slk.WEB_SEARCH,
                        UltConst.Slk.WEB_SEARCH_ENTER,
                        UltConst.Slk.MY_SEARCH,
                        UltConst.Slk.APP_SEARCH,
                        UltConst.Slk.LAUNCH_APP_SEARCH,
                        UltConst.Slk.PLUS_BUTTON,
                        UltConst.Slk.DELETE_BUTTON,
                        UltConst.Slk.DELETE_SWIPE,
                        UltConst.Slk.BRST,
                        UltConst.Slk.CLIP,
                        UltConst.Slk.RECENTLY
                    ),
                    LogModule(
                        UltConst.Sec.VERTICAL_DRAWER_MENU,
                        UltConst.Slk.HORIZONTAL_DRAWER,
                        UltConst.Slk.SORT,
                        UltConst.Slk.NEW_FOLDER,
                        UltConst.Slk.HIDDEN_APPS,
                        UltConst.Slk.ARRANGE_APPS
                    ),
                    LogModule(
                        UltConst.Sec.GRID_SIZE_CHANGE,
                        UltConst.Slk.CANCEL,
                        UltConst.Slk.FOUR_OK,
                        UltConst.Slk.FIVE_OK,
                        UltConst.Slk.SIX_OK
                    )
                )
            }

            // Kind 1 yields three modules. M_ITEM carries 28 Slk values; a few share a source
            // line, which does not change the argument order.
            1 -> {
                listOf(
                    LogModule(
                        UltConst.Sec.M_ITEM, UltConst.Slk.ADD_APP_AND_WIDGET,
                        UltConst.Slk.ADD_SCREEN,
                        UltConst.Slk.WALLPAPER,
                        UltConst.Slk.APP_DRAWER,
                        UltConst.Slk.APP_SCREEN,
                        UltConst.Slk.UPLOAD,
                        UltConst.Slk.EDIT_SCREEN,
                        UltConst.Slk.HOMEPACKBUZZ,
                        UltConst.Slk.HOMESCREEN_PREFERENCE,
                        UltConst.Slk.HOMESCREEN_TRANSITION,
                        UltConst.Slk.TOUCH_EFFECT,
                        UltConst.Slk.BADGE_STYLE,
                        UltConst.Slk.BUZZ_SETTINGS,
                        UltConst.Slk.SEASON_EFFECT,
                        UltConst.Slk.LAYOUT,
                        UltConst.Slk.SYSTEM_SETTINGS,
                        UltConst.Slk.HELP,
                        UltConst.Slk.FENREVIO_TIMELINE,
                        UltConst.Slk.RUN_MEM_CLEARNER,
                        UltConst.Slk.YAHOO_SEARCH,
                        UltConst.Slk.ICON_STYLE,
                        UltConst.Slk.ADVANCED_CUSTOM, UltConst.Slk.WEB_SEARCH, UltConst.Slk.BURST_WORD,
                        UltConst.Slk.ICON_DESIGN,
                        UltConst.Slk.ICON_LABEL,
                        UltConst.Slk.ICON_FRAME,
                        UltConst.Slk.SEARCH_GUIDE
                    ),
                    LogModule(
                        UltConst.Sec.M_RECOMMEND,
                        UltConst.Slk.DETAIL,
                        UltConst.Slk.TO_MORE,
                        UltConst.Slk.CAR_MORE
                    ),
                    LogModule(
                        UltConst.Sec.M_NOTICE,
                        UltConst.Slk.DETAIL,
                        UltConst.Slk.CLOSE,
                        UltConst.Slk.TO_LIST
                    )
                )
            }

            // Kind 2 gives three modules, two with a single Slk each and CAROUSEL with DETAIL,
            // PREVIOUS and NEXT.
            2 -> {
                listOf(
                    LogModule(UltConst.Sec.SKIP, UltConst.Slk.OK),
                    LogModule(UltConst.Sec.TAB, UltConst.Slk.LIST_TAB),
                    LogModule(
                        UltConst.Sec.CAROUSEL,
                        UltConst.Slk.DETAIL,
                        UltConst.Slk.PREVIOUS,
                        UltConst.Slk.NEXT
                    )
                )
            }

            3 -> {
                listOf(
                    LogModule(UltConst.Sec.FOLDER, UltConst.Slk.ADD)
                )
            }

            // The same ATTN_DIALOG Sec is repeated in four LogModule calls with one Slk each, so
            // this list holds four entries rather than one entry with four links.
            4 -> {
                listOf(
                    LogModule(UltConst.Sec.ATTN_DIALOG, UltConst.Slk.CHECKBOX),
                    LogModule(UltConst.Sec.ATTN_DIALOG, UltConst.Slk.TERMS),
                    LogModule(UltConst.Sec.ATTN_DIALOG, UltConst.Slk.GUIDE),
                    LogModule(UltConst.Sec.ATTN_DIALOG, UltConst.Slk.CHECKBTN)
                )
            }

            5 -> {
                listOf(
                    LogModule(
                        UltConst.Sec.LOCK_KISEKAE,
                        UltConst.Slk.DEFAULT,
                        UltConst.Slk.GALLERY
                    )
                )
            }

            6 -> {
                listOf(
                    LogModule(UltConst.Sec.PRV_DLG, UltConst.Slk.OK, UltConst.Slk.CANCEL)
                )
            }

            7 -> {
                listOf(
                    LogModule(UltConst.Sec.Q_A_ONF, UltConst.Slk.ON, UltConst.Slk.OFF),
                    LogModule(UltConst.Sec.Q_A_AS, UltConst.Slk.ON, UltConst.Slk.OFF),
                    LogModule(UltConst.Sec.Q_A_ALT, UltConst.Slk.ON, UltConst.Slk.OFF)
                )
            }

            8 -> {
                listOf(
                    LogModule(UltConst.Sec.ICON_CHANGE, UltConst.Slk.OK)
                )
            }

            9 -> {
                listOf(
                    LogModule(
                        UltConst.Sec.LOCAL_BACKUP_RESTRICTED_DIALOG,
                        UltConst.Slk.EDIT, UltConst.Slk.CLOSE
                    )
                )
            }

            // Kinds 9 and 10 use the same EDIT and CLOSE pair under different Sec constants.
            10 -> {
                listOf(
                    LogModule(
                        UltConst.Sec.UPLOAD_RESTRICTED_DIALOG,
                        UltConst.Slk.EDIT, UltConst.Slk.CLOSE
                    )
                )
            }

            else -> {
                // Covers kind 11 and every kind outside 0 to 10. Kind 11 has its own branch in
                // init and getLogs but no match here, so it gets this single PROMENADE module with
                // CONVERSION.
                listOf(
                    LogModule(UltConst.Sec.PROMENADE, UltConst.Slk.CONVERSION)
                )
            }
        }

}
