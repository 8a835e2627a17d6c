/*
 * Maps an integer kind to a fixed list of LogModule entries and serves the logs of a
 * LogModuleBuilder made from that list through CustomLogProvider. During construction the init
 * block calls the entries getter, whose when on kind builds a new listOf in which each LogModule
 * pairs one UltConst.Sec constant with the UltConst.Slk constants after it. The resulting builder
 * is stored in data, and getLogs hands back its logs on each call. Kinds 0 through 10 have
 * dedicated lists; every other kind, 11 included, gets one PROMENADE module with VIEW, the same
 * Sec that MenuLogProvider pairs with CONVERSION.
 */
package app.quasalio

import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.ult.UltConst

/**
 * kind is a val read by the entries getter during init and again by getLogs. It decides the list
 * only through entries, because every other branch on it does the same thing.
 */
class SettingsLogProvider(private val kind: Int) : CustomLogProvider {

    /**
     * Assigned once in init and never replaced, so all getLogs calls reach the builder built from
     * the list that entries produced at construction.
     */
    private val data: LogModuleBuilder

    /**
     * entries is declared below this block but is a getter-only property with no backing field, so
     * calling it here simply evaluates the when on kind, which the constructor has already set. A
     * stored property with an initializer in its place would be initialized after this block runs
     * and could not be read here yet.
     */
    init {
        // All twelve branches build the builder identically from entries. Kind 0 matches no
        // numbered branch and takes else here, while entries matches 0 and returns the single
        // APP_INFO module with eight Slk values.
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
                // Kind 0, negative kinds and anything above 11 arrive here. Kind -1, for example,
                // then gets the PROMENADE module from entries.
                LogModuleBuilder(entries)
            }
        }
    }

    /**
     * Whatever kind is, the result is data.logs, the logs of the builder fixed in init; repeated
     * calls consult that same builder.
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
            0 -> {
                listOf(
                    LogModule(
                        UltConst.Sec.APP_INFO,
                        UltConst.Slk.UPDATE_INFO,
                        UltConst.Slk.CONTACT,
                        UltConst.Slk.REVIEW, UltConst.Slk.POLICY, UltConst.Slk.USER_GUIDE,
                        UltConst.Slk.PRIVACY_POLICY, UltConst.Slk.PRIVACY_CENTER, UltConst.Slk.LICENSE
                    )
                )
            }

            // Kind 1 is a single APP_SET module holding 18 Slk values. The Slk constant APP_INFO
            // among them is a separate reference from the Sec constant of the same name used by
            // kind 0.
            1 -> {
                listOf(
                    LogModule(
                        UltConst.Sec.APP_SET, UltConst.Slk.DEFAULT_HOME,
                        UltConst.Slk.SETTING_DEFAULT_HOME,
                        UltConst.Slk.FLOATING,
                        UltConst.Slk.HELP,
                        UltConst.Slk.HISTORY,
                        UltConst.Slk.GESTURE,
                        UltConst.Slk.BADGE,
                        UltConst.Slk.LOCK_KISEKAE,
                        UltConst.Slk.QUICK_TOOL,
                        UltConst.Slk.PUSH,
                        UltConst.Slk.APP_PREF,
                        UltConst.Slk.WIDGET_REFRESH,
                        UltConst.Slk.CACHE_DELETE,
                        UltConst.Slk.SYSTEM_SETTINGS,
                        UltConst.Slk.APP_INFO,
                        UltConst.Slk.APP_REBOOT,
                        UltConst.Slk.APP,
                        UltConst.Slk.RETURN
                    )
                )
            }

            2 -> {
                listOf(
                    LogModule(UltConst.Sec.IW_PREV, UltConst.Slk.CANCEL, UltConst.Slk.OK)
                )
            }

            // Kind 3 is the longest list, with 14 modules. GESTURE and LONG_TAP each carry only
            // BUZZ_MENU, which MENU_BAR also lists, and the three FAKE_YJ sections share the same
            // PLAYSTORE and CHANGE_OTHER_APP pair.
            3 -> {
                listOf(
                    LogModule(UltConst.Sec.H_C_UPD, UltConst.Slk.OK),
                    LogModule(
                        UltConst.Sec.H_RV,
                        UltConst.Slk.DO_NOT_SHOW_AGAIN,
                        UltConst.Slk.CANCEL,
                        UltConst.Slk.PLAYSTORE,
                        UltConst.Slk.IKENDAMA
                    ),
                    LogModule(
                        UltConst.Sec.H_YBW_T,
                        UltConst.Slk.QR,
                        UltConst.Slk.QUERY,
                        UltConst.Slk.VOICE
                    ),
                    LogModule(
                        UltConst.Sec.H_A_MC,
                        UltConst.Slk.OTHER_APP,
                        UltConst.Slk.ORIGINAL_APP,
                        UltConst.Slk.RECOMMENDED_APP
                    ),
                    LogModule(
                        UltConst.Sec.H_I_ED,
                        UltConst.Slk.CANCEL,
                        UltConst.Slk.EDIT_APP_WIDGET,
                        UltConst.Slk.EDIT_WIDGET,
                        UltConst.Slk.ICON_COPY,
                        UltConst.Slk.LABEL,
                        UltConst.Slk.CHANGE_APP
                    ),
                    LogModule(
                        UltConst.Sec.MENU_BAR,
                        UltConst.Slk.BUZZ_MENU,
                        UltConst.Slk.HOMEPACKBUZZ,
                        UltConst.Slk.APP_DRAWER
                    ),
                    LogModule(UltConst.Sec.GESTURE, UltConst.Slk.BUZZ_MENU),
                    LogModule(UltConst.Sec.LONG_TAP, UltConst.Slk.BUZZ_MENU),
                    LogModule(
                        UltConst.Sec.BUZZHOME_WIDGET_SUGGEST_FROM_FAKE,
                        UltConst.Slk.OK,
                        UltConst.Slk.CANCEL
                    ),
                    LogModule(
                        UltConst.Sec.FENREVIO_DOWNLOAD_TOTAL,
                        UltConst.Slk.FENREVIO_ID
                    ),

                    LogModule(
                        UltConst.Sec.FAKE_YJ_AUCTION,
                        UltConst.Slk.PLAYSTORE,
                        UltConst.Slk.CHANGE_OTHER_APP
                    ),
                    LogModule(
                        UltConst.Sec.FAKE_YJ_PAYPAY,
                        UltConst.Slk.PLAYSTORE,
                        UltConst.Slk.CHANGE_OTHER_APP
                    ),
                    LogModule(
                        UltConst.Sec.FAKE_YJ_SHOPPNNG,
                        UltConst.Slk.PLAYSTORE,
                        UltConst.Slk.CHANGE_OTHER_APP
                    ),
                    LogModule(
                        UltConst.Sec.OTHER_LAUNCHER_DIALOG,
                        UltConst.Slk.OK,
                        UltConst.Slk.CANCEL
                    )
                )
            }

            // Kind 4 has five modules. ANOTHER occurs under ICON_LIST, DOWNLOAD, BOOKMARK and
            // GALLERY, and GALLERY is used both as a Sec and, in three modules, as an Slk value.
            4 -> {
                listOf(
                    LogModule(
                        UltConst.Sec.ICON_LIST, UltConst.Slk.DEFAULT,
                        UltConst.Slk.TRANSPARENT,
                        UltConst.Slk.ANOTHER,
                        UltConst.Slk.GALLERY
                    ),
                    LogModule(
                        UltConst.Sec.DOWNLOAD,
                        UltConst.Slk.LOGIN,
                        UltConst.Slk.ANOTHER,
                        UltConst.Slk.GALLERY
                    ),
                    LogModule(
                        UltConst.Sec.BOOKMARK,
                        UltConst.Slk.ANOTHER,
                        UltConst.Slk.LOGIN,
                        UltConst.Slk.GALLERY
                    ),
                    LogModule(
                        UltConst.Sec.GALLERY, UltConst.Slk.ADD_NEW,
                        UltConst.Slk.ADD_IMAGE,
                        UltConst.Slk.ADD_FOLDER,
                        UltConst.Slk.IMG_DELETE,
                        UltConst.Slk.ALLIMAGE_DELETE,
                        UltConst.Slk.DELETE_FIX,
                        UltConst.Slk.ANOTHER
                    ),
                    LogModule(
                        UltConst.Sec.SIZE,
                        UltConst.Slk.AUTO,
                        UltConst.Slk.WIDTH,
                        UltConst.Slk.HEIGHT,
                        UltConst.Slk.STRETCH,
                        UltConst.Slk.FIXED
                    )
                )
            }

            // Kinds 5 and 6 each give one module with a pair of Slk values: ON and OFF for
            // LOCKSCREEN, and OK and CANCEL for PRV_SNKB.
            5 -> {
                listOf(
                    LogModule(UltConst.Sec.LOCKSCREEN, UltConst.Slk.ON, UltConst.Slk.OFF)
                )
            }

            6 -> {
                listOf(
                    LogModule(UltConst.Sec.PRV_SNKB, UltConst.Slk.OK, UltConst.Slk.CANCEL)
                )
            }

            // Kind 7 lists nine modules that each carry one Slk. FR_COPY is repeated for ON and
            // OFF, and S_VOICE appears four times, one per install or update choice, so the same
            // Sec yields several list entries.
            7 -> {
                listOf(
                    LogModule(UltConst.Sec.SP_S_BOX, UltConst.Slk.OK),
                    LogModule(UltConst.Sec.SP_VOICE, UltConst.Slk.OK),
                    LogModule(UltConst.Sec.SP_SDDN, UltConst.Slk.OK),
                    LogModule(UltConst.Sec.FR_COPY, UltConst.Slk.ON),
                    LogModule(UltConst.Sec.FR_COPY, UltConst.Slk.OFF),
                    LogModule(UltConst.Sec.S_VOICE, UltConst.Slk.CANCEL_INSTALL_YBRWOSER),
                    LogModule(UltConst.Sec.S_VOICE, UltConst.Slk.INSTALL_YBRWOSER),
                    LogModule(UltConst.Sec.S_VOICE, UltConst.Slk.CANCEL_UPDATE_YBRWOSER),
                    LogModule(UltConst.Sec.S_VOICE, UltConst.Slk.UPDATE_YBRWOSER)
                )
            }

            // Kind 8 repeats UPDATE_NOTIFICATION three times, with OPEN, CLOSE and SWIPE one per
            // entry, rather than one module with three links.
            8 -> {
                listOf(
                    LogModule(
                        UltConst.Sec.UPDATE_NOTIFICATION, UltConst.Slk.OPEN
                    ),
                    LogModule(
                        UltConst.Sec.UPDATE_NOTIFICATION,
                        UltConst.Slk.CLOSE
                    ),
                    LogModule(
                        UltConst.Sec.UPDATE_NOTIFICATION,
                        UltConst.Slk.SWIPE
                    )
                )
            }

            // Kind 9 has nine modules. S_CAMERA and S_VOICE carry the same five Slk values.
            // S_VOICE also appears in kind 7, where its four links are spread over separate
            // modules; RUN_APP appears with it only in this kind 9 form.
            9 -> {
                listOf(
                    LogModule(
                        UltConst.Sec.S_SG_SCH, UltConst.Slk.OK,
                        UltConst.Slk.SUGGEST,
                        UltConst.Slk.HISTORY,
                        UltConst.Slk.BRST,
                        UltConst.Slk.APP,
                        UltConst.Slk.SEARCH_BOX,
                        UltConst.Slk.PLUS_BUTTON,
                        UltConst.Slk.CLEAR_SEARCH_HISTORY,
                        UltConst.Slk.CLEAR_SEARCH_HISTORY_OK,
                        UltConst.Slk.CLEAR_SEARCH_HISTORY_CANCEL,
                        UltConst.Slk.DELETE_BUTTON,
                        UltConst.Slk.DELETE_SWIPE
                    ),
                    LogModule(
                        UltConst.Sec.S_CAMERA, UltConst.Slk.UPDATE_YBRWOSER,
                        UltConst.Slk.CANCEL_UPDATE_YBRWOSER,
                        UltConst.Slk.RUN_APP,
                        UltConst.Slk.CANCEL_INSTALL_YBRWOSER,
                        UltConst.Slk.INSTALL_YBRWOSER
                    ),
                    LogModule(
                        UltConst.Sec.S_VOICE, UltConst.Slk.UPDATE_YBRWOSER,
                        UltConst.Slk.CANCEL_UPDATE_YBRWOSER,
                        UltConst.Slk.RUN_APP,
                        UltConst.Slk.CANCEL_INSTALL_YBRWOSER,
                        UltConst.Slk.INSTALL_YBRWOSER
                    ),
                    LogModule(UltConst.Sec.S_S_YAPP, UltConst.Slk.SELECT, UltConst.Slk.DOWNLOAD),
                    LogModule(
                        UltConst.Sec.S_S_YBRW,
                        UltConst.Slk.SELECT,
                        UltConst.Slk.DOWNLOAD
                    ),
                    LogModule(UltConst.Sec.SP_CLIP, UltConst.Slk.OK),
                    LogModule(UltConst.Sec.S_S_DEFB, UltConst.Slk.SELECT),
                    LogModule(UltConst.Sec.PR_VOICE, UltConst.Slk.OK),
                    LogModule(UltConst.Sec.WEEKLY_BUZZ, UltConst.Slk.OK, UltConst.Slk.CLOSE)
                )
            }

            10 -> {
                listOf(
                    LogModule(UltConst.Sec.PLACE_APP, UltConst.Slk.OK)
                )
            }

            else -> {
                // Covers kind 11 and any value outside 0 to 10. Kind 11 has numbered branches in
                // init and getLogs yet none here, so it ends with this PROMENADE module and VIEW.
                listOf(
                    LogModule(UltConst.Sec.PROMENADE, UltConst.Slk.VIEW)
                )
            }
        }

}
