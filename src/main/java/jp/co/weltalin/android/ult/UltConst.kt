/*
 * Holds the string constants written to tracking logs, grouped as five nested enums: event names,
 * page types, keys, section links and slot links. Each entry carries a string value fixed when the
 * entry is built. That string is either passed in parentheses or taken from the entry's own name,
 * lowercased with the root locale. Page types also pair their string with an optional link typed
 * as CustomLogProvider, and some of those links are built from Sec entries. Initializing PageType
 * therefore also reads Sec and some of PageType's own earlier entries. Callers only read the
 * values, since no setter is visible outside its enum.
 */
package jp.co.weltalin.android.ult

import app.share.ShareMenu
import app.quasalio.CustomLogProvider
import app.quasalio.DialogLinkSet
import app.quasalio.MenuLogProvider
import app.quasalio.SectionLinkSet
import app.quasalio.SettingsLogProvider
import java.util.Locale
import quasalio.AppChangerLogSet
import quasalio.FilterLogSet
import quasalio.IconChooserLogSet

/**
 * トラッキングログに使用する定数リスト
 *
 * イベント名、ページタイプ、KEY、パラメータなど
 */
@Suppress("unused")
class UltConst {
    /** イベント名 */
    enum class EventName {
        /**
         * Entries with no argument use the no-argument constructor, so their logged string comes
         * from the name. Only six entries pass their own string: the three ADJUST_ entries,
         * NEVER_SHOW_REFERRAL_DIALOG, and the two entries whose names end in _TEST. Their logged
         * form stays the same if they are renamed.
         */
        ADD_ITEM_TO_HOMESCREEN,
        ADD_WIDGET,
        /**
         * An explicit string replaces the name-derived one entirely: this entry logs ajst_tkn, not
         * adjust_token, so log queries must use the string in parentheses.
         */
        ADJUST_TOKEN("ajst_tkn"),
        ADJUST_ATTRIBUTION_INSTALL("adjust_i"),
        ADJUST_ATTRIBUTION_DAILY("adjust_d"),
        ADVANCED_SETTING,
        APP,
        APP_CHG_TO_HOMESCREEN,
        APP_LABEL,
        APP_SEARCH_RESULT,
        BACKUP_PUSH,
        BADGE,
        BOTTOM_MENU,
        COMPLETE_INSTALL,
        CUSTOMIZE,
        CURRENT_FENREVIO,
        CURRENT_DRAWER_MODE,
        CURRENT_PANEL_COUNT,
        DAILY,
        DEFAULT_HOME_SET_AT_BEGIN,
        DEFAULT_HOME,
        DEFAULT_HOME_FROM,
        DEFAULT_SUGGESTION,
        DELETE_ICON,
        DEVICE_MODEL,
        DEVICE_NOTIFICATION,
        DIRECTORY_OTHER,
        DOWNLOAD,
        DRAG_START,
        /**
         * Logs app_notshow. Renaming this entry leaves that string unchanged, unlike the
         * name-derived entries around it.
         */
        NEVER_SHOW_REFERRAL_DIALOG("app_notshow"),
        FAKE_DLG,
        FLOATING,
        FLOATING_HELP,
        FOCUS_ICON_BUZZMENU,
        FOCUS_ICON_HOMESCREEN,
        FOLDER,
        GESTURE_ACTION,
        GALLERY_INSTALL_FENREVIO,
        GALLERY_OPEN,
        GALLERY_VIEW,
        /**
         * Digits pass through lowercasing unchanged, so this entry logs home_setting_ab_test_2.
         */
        HOME_SETTING_AB_TEST_2,
        HOME_WIDGET_EDIT,
        FENREVIO_DOWNLOAD_FIRST,
        FENREVIO_DOWNLOAD_TOTAL,
        FENREVIO_DOWNLOAD,
        FENREVIO_RETENTION,
        FENREVIO_SETTING,
        HOMESCREEN_FOLDER,
        ICON_COUNT,
        ICON_EDIT,
        ICON_STYLE_ALLCHECK,
        INFO_NOTIFICATION,
        INFO_NOTIFICATION_SETTING,
        INPUT_HASHTAG,
        INSTALL_FENREVIO,
        INSTALLED_APP_DAILY,
        KISEKAE_OPTION,
        RECOMMEND_THEME_SETTING,
        LABEL_COLOR,
        LABEL_SHADOW,
        LAUNCH,
        LOCAL_BACKUP,
        LOCKSCREEN,
        LOCK_KISEKAE,
        LOGIN_USER,
        LOGIN_USER_NATIVE,
        MAKE_WIDGET,
        NO_SETTING,
        NOTIFY_LOCKSCREEN,
        NOTIFY_USE,
        PUSH_PULLING,
        PUSH_OPEN_WEBVIEW,
        PUSH_OPEN_BROWSER_APP,
        TELVATRA,
        TELVATRA_DAILY_USE,
        TELVATRA_EARLY_ADAPTER,
        TELVATRA_THEME,
        QUICK_ACCESS_DAILY_USE,
        ROLE_MANAGER,
        RUN_APP_AVERAGE,
        RUN_APP,
        SCREEN_LOCK,
        SCREEN_EDIT_DAILY,
        SCROLL,
        SEARCH_BY,
        SEARCH_FROM,
        SEARCH_PANEL_DAILY_USE,
        SEARCH_WIDGET_COUNT,
        SEASON_EFFECT,
        SELECT_DEFAULT_FENREVIO,
        SET_WIDGET,
        SURVEY,
        SHORTCUT,
        SHOW_ADS_FL,
        SYSTEM_ADD,
        UNINSTALL,
        UPLOAD,
        VERTICAL_GRID_SIZE,
        HORIZONTAL_GRID_SIZE,
        WEEKLY_BUZZ,
        WORKSPACE,
        WIDGET_ADD,
        WIDGET_PHONECALL,
        YAHOO_SEARCH,
        INITIAL_APP_IMPORTING,
        INITIAL_APP_DRAWER_SCROLL,
        FAKE_ICON,
        PREVIOUS_ITEM_SIZE,
        Y_COMMERCE_APP_DOWNLOAD,
        LOAD_OTHER_LAUNCHER_ITEMS,
        CONVERT_FROM_SYSTEM_BROWSER_TO_Y_BROWSER,
        SCROLL_DIRECTION,
        TAP,
        SELECT_BANNER,
        SORT,
        H_SORT,
        SHARE_REFERRAL_SWITCH_THEME,
        SHARE_REFERRAL_UPLOAD_THEME,
        YAHOO_BROWSER_SUGGESTION_AB_TEST("browserpr_ab_test"),
        TUTORIAL_DEFAULT_SETTING_SKIP,
        /**
         * Without its explicit string this entry would log tutorial_default_setting_os10_test; it
         * logs tutorial_df_test instead.
         */
        TUTORIAL_DEFAULT_SETTING_OS10_TEST("tutorial_df_test"),
        TUTORIAL_BACK_PRESS,
        ICON_FRAME,
        MENU_BAR_BALLOON,
        THEME_DL,
        ICON_CHANGE,
        APP_ARRANGE,
        DEFAULT_SUGGESTION_OPTMZ,
        NOTIFY_OPTIMIZE,
        ;

        /**
         * Readable everywhere but assignable only inside EventName. Each entry is a single shared
         * instance, so its value is the one string every caller sees, set once by whichever
         * constructor built it.
         */
        var value: String
            private set

        /**
         * Taken by entries that pass a string in parentheses; the string is stored as given, with
         * its case and characters unchanged.
         */
        constructor(value: String) {
            this.value = value
        }

        constructor() {
            // Entries without an explicit string log their name lowercased with the root
            // locale. For example, ADD_WIDGET gives add_widget. Renaming such an entry changes the
            // string that is logged.
            value = name.lowercase(Locale.ROOT)
        }
    }

    /** ページタイプ */
    enum class PageType {
        /**
         * ABOUT_SETTINGS passes only a value, so the default argument leaves its link null.
         * Entries written with empty parentheses, or with none, take the no-argument constructor
         * instead, which also leaves link null and derives the value from the name.
         */
        ABOUT_SETTINGS("abt_set"),
        APPDRAWER("appdrawer", MenuLogProvider(0)), // 「アプリドロワー」画面
        APP_INFO_SETTINGS("setting", SettingsLogProvider(0)),
        APP_PREFERENCE("app_pref"),
        APP_SEARCH_PANEL("app_search_panel", SectionLinkSet(0)),
        /**
         * Shares fenrevio_upload with UPLOAD_RESTRICTED_DIALOG and FENREVIO_UPLOAD, whose links
         * are DialogLinkSet(10), MenuLogProvider(10) and MenuLogProvider(4). Two of them share the
         * number 10 and are told apart only by the link's class.
         */
        BACKUP_RESTRICTED_DIALOG("fenrevio_upload", DialogLinkSet(10)), // 「バックアップ制限ダイアログ」画面
        BADGE_SETTINGS("badg_set"),
        BUZZ_SETTINGS("buz_set", SettingsLogProvider(1)),
        BUZZMENU("buzzmenu", MenuLogProvider(1)), // バズメニュー画面
        APP_CHANGE("app_change"), // アプリを変更
        FENREVIO_DOWNLOAD_TYPE_DIALOG("dl_t_dlg", SectionLinkSet(3)),
        /**
         * Empty parentheses select the no-argument constructor, giving fenrevio_download_dialog
         * with a null link; no other entry logs that string.
         */
        FENREVIO_DOWNLOAD_DIALOG(),
        DEFAULT_FENREVIO_LIST("d_h_list", MenuLogProvider(2)), // 「既定ホームパック一覧」画面
        DEFAULT_FENREVIO_PREVIEW("d_h_prev", SettingsLogProvider(2)), // 「既定ホームパックプレビュー」画面
        BADGE_PERMISSION_DIALOG("b_p_dlg", DialogLinkSet(0)),
        FAKE_DIALOG("fake_dialog"), // ダミーページ
        UPDATE_DIALOG("update_dialog"), // 「アップデート画面」
        UPLOAD_DLG("upload_dlg", SectionLinkSet(9)),
        UPLOAD_RESTRICTED_DIALOG("fenrevio_upload", MenuLogProvider(10)), // 「アップロード制限」画面
        FIRST_THEME_RETEST_BEFORE("first_theme_retest_before", DialogLinkSet(3)),
        FLOATING_HELP(),
        FLOATING_DELETE_DIALOG("floating_delete_dlg"),
        FLOATING_SEARCH_SUGGEST_DIALOG("floating_search_dlg"),
        FLOATING_THEME("flt_them"),
        FLOATING_SETTINGS("fl_set", MenuLogProvider(7)),
        GESTURE_SETTINGS("ges_set"),
        GALLERY("gallery"),
        /**
         * HOMESCREEN and HOMESCREEN_FOLDER both log home_scr with the number 3, and differ only in
         * link class, SettingsLogProvider against MenuLogProvider. APP_FOLDER_EDIT_HOME further
         * down reads this entry's value, so changing the string here changes that entry too.
         */
        HOMESCREEN("home_scr", SettingsLogProvider(3)),
        HOMESCREEN_FOLDER("home_scr", MenuLogProvider(3)),
        UPDATE_NOTIFICATION("update_notification", SettingsLogProvider(8)),
        FENREVIO_UPLOAD("fenrevio_upload", MenuLogProvider(4)), // ホームパック投稿画面
        HOMEPACKBUZZ("hpkbuzz"),
        FENREVIO_PREVIEW("hpk_prev"),
        HOME_SEARCH_PANEL("h_sch_p", SettingsLogProvider(7)), // 検索パネル
        ICON_CHANGE("icon_chg"),
        ICON_EDIT("icon_edit", SettingsLogProvider(4)),
        IMAGE_CROP("img_crp"),
        /**
         * Six entries log buz_set: BUZZ_SETTINGS, LOCAL_BACKUP, LOCAL_BACKUP_RESTRICTED_DIALOG,
         * LIVE_WALLPAPER_SETTING, NOTIFICATION_PUSH and NOTIFICATION_QUICK_TOOL. DialogLinkSet(9)
         * and MenuLogProvider(9) share a number, as do MenuLogProvider(5), SectionLinkSet(5) and
         * DialogLinkSet(5). Both class and number are needed to tell these entries apart.
         */
        LOCAL_BACKUP("buz_set", DialogLinkSet(9)),
        LOCAL_BACKUP_RESTRICTED_DIALOG("buz_set", MenuLogProvider(9)), // 「ローカルバックアップの復元制限」ダイアログ
        LIVE_WALLPAPER_SETTING("buz_set", MenuLogProvider(5)),
        NOTIFICATION_SETTINGS("noti_set"),
        POWER_CONNECT_NOTIFICATION("power_connect", DialogLinkSet(11)),
        POWER_CONNECT_DIALOG("power_connect", SectionLinkSet(10)),
        PREVIOUS_FENREVIO_DIALOG("p_tm_dlg", MenuLogProvider(6)),
        PREVIOUS_FENREVIO_SNACKBAR("p_tm_skb", SettingsLogProvider(6)),
        /**
         * INSTALL_WIZARD and FIRST_DESCRIPTION both log strt_pg with a SectionLinkSet, so the
         * link's number, 4 against 2, is their only difference.
         */
        INSTALL_WIZARD("strt_pg", SectionLinkSet(4)),
        TUTORIAL_CHANGE_ICON("change_ic_pg", MenuLogProvider(8)),
        TUTORIAL_CHANGE_PATTERN_ICON("arrange_app_pg", DialogLinkSet(7)),
        FIRST_DESCRIPTION("strt_pg", SectionLinkSet(2)),
        DIALOG_COMPLETE_INSTALL_WIZARD("comp_pg", SectionLinkSet(1)),
        SYSTEM_WALLPAPER("sys_walp", SectionLinkSet(7)),
        FENREVIO_TIMELINE("timeline"),
        WALLPAPER("wallpap", SectionLinkSet(8)),
        /**
         * Logs wallpap like WALLPAPER above; FilterLogSet(5) against SectionLinkSet(8) separates
         * them by both class and number.
         */
        WALLPAPER_PICKER("wallpap", FilterLogSet(5)),
        /**
         * The one widget entry without a link. WIDGET_ADD, WIDGET_DETAIL and WIDGET_EDIT log the
         * same string but each carries a link.
         */
        WIDGET("widget"),
        WIDGET_KISEKAE("widget_kisekae"),
        WIDGET_PHONECALL("widget_phonecall", DialogLinkSet(8)),
        YAHOO_SEARCH("y_sch", SettingsLogProvider(9)),
        DEFAULT_HOME_SELECT("default_home_select", DialogLinkSet(1)),
        DEFAULT_HOME_SETTING("defaulthome_pg", FilterLogSet(1)),
        PREVIOUS_ITEMS_DIALOG("previous_items_dialog", SectionLinkSet(6)),
        PREVIOUS_ITEMS_VIEW("previous_items_view", DialogLinkSet(6)),
        INTRODUCE_APP_DRAWER("introduce_app_drawer", DialogLinkSet(4)),
        APP_DRAG_INTRODUCTION("introduce_app_drawer", SettingsLogProvider(10)),
        GALLERY_DETAIL_VIEW("gallery_detail", SettingsLogProvider(11)),
        GALLERY_DETAIL_CONVERSION("gallery_detail", MenuLogProvider(11)),
        GDPR("gdpr", DialogLinkSet(2)),
        NOTIFICATION_PUSH("buz_set", SectionLinkSet(5)),
        NOTIFICATION_QUICK_TOOL("buz_set", DialogLinkSet(5)),
        /**
         * Empty parentheses give referral_dialog with a null link, the same string the two entries
         * below log with ShareMenu links.
         */
        REFERRAL_DIALOG(),
        /**
         * Building this link reads Sec.REFERRAL_DIALOG_SWITCH_THEME, whose string is app_sw, so
         * initializing PageType also initializes Sec. The two referral entries both pass ShareMenu
         * with 1, so only the Sec argument differs between them.
         */
        REFERRAL_DIALOG_SWITCH_THEME("referral_dialog", ShareMenu(Sec.REFERRAL_DIALOG_SWITCH_THEME, 1)),
        REFERRAL_DIALOG_UPLOAD_THEME("referral_dialog", ShareMenu(Sec.REFERRAL_DIALOG_UPLOAD_THEME, 1)),
        /**
         * All thirteen SINGLE_IMAGE_THEME_ entries log simple_upload. They are told apart by links
         * spread over AppChangerLogSet, IconChooserLogSet, ShareMenu and FilterLogSet. Here
         * ShareMenu is called with a single number, while the referral and folder entries also
         * pass a Sec.
         */
        SINGLE_IMAGE_THEME_GALLERY("simple_upload", AppChangerLogSet(3)),
        SINGLE_IMAGE_THEME_IMAGE_CROPPER("simple_upload", IconChooserLogSet(2)),
        SINGLE_IMAGE_THEME_ICON_CHOOSER("simple_upload", IconChooserLogSet(1)),
        SINGLE_IMAGE_THEME_ICON_CHOOSER_CUSTOM("simple_upload", ShareMenu(2)),
        SINGLE_IMAGE_THEME_ICON_CHOOSER_PREVIEW_ONBOARDING("simple_upload", FilterLogSet(4)),
        SINGLE_IMAGE_THEME_ICON_CHOOSER_ICON_CUSTOMIZE_ONBOARDING("simple_upload", FilterLogSet(3)),
        SINGLE_IMAGE_THEME_ICON_CHOOSER_ICON_CUSTOMIZE("simple_upload", AppChangerLogSet(2)),
        SINGLE_IMAGE_THEME_ICON_CHOOSER_DEVICE_ICON_CHOOSER("simple_upload", FilterLogSet(2)),
        SINGLE_IMAGE_THEME_ICON_CHOOSER_WIDGET_CUSTOM_TOP("simple_upload", AppChangerLogSet(4)),
        SINGLE_IMAGE_THEME_ICON_CHOOSER_WIDGET_CHANGER("simple_upload", ShareMenu(4)),
        SINGLE_IMAGE_THEME_ICON_CHOOSER_WIDGET_CHANGER_TAB("simple_upload", IconChooserLogSet(3)),
        SINGLE_IMAGE_THEME_ICON_IMAGE_CROPPER("simple_upload", ShareMenu(3)),
        SINGLE_IMAGE_THEME_APP_CHANGER("simple_upload", AppChangerLogSet(1)),
        /**
         * The three linked widget entries all use the number 0, with IconChooserLogSet,
         * FilterLogSet and AppChangerLogSet, so the class alone tells them apart.
         */
        WIDGET_ADD("widget", IconChooserLogSet(0)),
        WIDGET_DETAIL("widget", FilterLogSet(0)),
        WIDGET_EDIT("widget", AppChangerLogSet(0)),
        TELVATRA(),
        SURVEY(),
        /**
         * Reads HOMESCREEN.value, home_scr, rather than repeating the literal. Enum entries are
         * built in declaration order, so this relies on HOMESCREEN and APPDRAWER being declared
         * above. This entry and APP_FOLDER_EDIT_APP_DRAWER pass equal link arguments,
         * ShareMenu(Sec.EDIT_FOLDER, 0), and differ only by value. The two APP_DRAWER entries
         * share appdrawer and differ only by their Sec.
         */
        APP_FOLDER_EDIT_HOME(HOMESCREEN.value, ShareMenu(Sec.EDIT_FOLDER, 0)),
        APP_FOLDER_EDIT_APP_DRAWER(APPDRAWER.value, ShareMenu(Sec.EDIT_FOLDER, 0)),
        APP_FOLDER_CREATE_APP_DRAWER(APPDRAWER.value, ShareMenu(Sec.CREATE_FOLDER, 0)),
        USAGE_WEBVIEW(),
        LOCKSCREEN_DIALOG("lockscr_dialog", SettingsLogProvider(5)),
        SEARCH_GUIDE(),
        /**
         * Written without parentheses, which selects the no-argument constructor just like empty
         * parentheses: backup_settings with a null link, and likewise for the entries after it.
         */
        BACKUP_SETTINGS,
        FENREVIO_SHARE,
        DEFAULT_HOME_SELECT_POPUP,
        AFTER_OPTIMIZE_DIALOG,
        OPTIMIZE_UI,
        ;

        /**
         * Several entries share one value: home_scr, buz_set, fenrevio_upload, simple_upload,
         * widget, introduce_app_drawer and others. The value alone cannot tell them apart; in
         * these entries it is the link given with each that sets them apart.
         */
        val value: String
        /**
         * Null for each entry built without a link argument. Its declared type is
         * CustomLogProvider?, so every link class passed above, ShareMenu included, is a
         * CustomLogProvider.
         */
        val link: CustomLogProvider?

        constructor() {
            // Locale.ROOT keeps the derived value independent of the device locale, so
            // DEFAULT_HOME_SELECT_POPUP yields default_home_select_popup whatever language the
            // phone is set to.
            value = name.lowercase(Locale.ROOT)
            link = null
        }

        /**
         * The default argument makes link optional, so an entry such as GALLERY("gallery") uses
         * this constructor with a null link, not the no-argument one.
         */
        constructor(value: String, link: CustomLogProvider? = null) {
            this.value = value
            this.link = link
        }
    }

    /** KEY */
    enum class Key {
        /**
         * Key strings come from the entry name unless given: A_AI_DRP logs a_ai_drp. BACKGROUND
         * logs bg and REFERRAL_DIALOG_NEVER_SHOW_CHECK logs a_not_sh; these are the only two keys
         * with explicit strings.
         */
        A_AI_DRP,
        A_AI_DZ,
        A_AW_DRP,
        A_OPTMZ, // 最適化
        APP_CHG,
        APP_LBL,
        AUTO,
        AB_BKT, // A/Bテスト
        ACTION,
        AUCTION,
        BATTERY,
        CAR_NAVI, // カーナビ
        CHECK,
        CLICK,
        CLOCK,
        COLOR,
        COUNT,
        CREATE,
        D_H_POS,
        D_H_CAT,
        DESIGN,
        DF_DAILY,
        DF_A_IW,
        DRW_SC,
        FROM,
        FRONT_E,
        GA_THM,
        GA_ACCT,
        H_3_DF,
        H_3_RDF,
        H_AI_MNU,
        H_AW_MNU,
        H_BUBBLE,
        H_D_FS,
        H_D_FW,
        H_D_SH,
        H_D_WG,
        H_FA_C,
        H_FOLDER,
        H_FW_C,
        H_G_DT,
        H_G_FTSD,
        H_G_FTSU,
        H_G_HK,
        H_G_ML,
        H_G_SD,
        H_G_SU,
        H_G_TFSH,
        H_I_ED,
        H_MAPLE,
        H_R_A,
        H_RTT,
        H_S_PUSH,
        H_SAKURA,
        H_SNOW,
        H_USE_DS,
        H_USE_TE,
        HB_DL_H,
        HB_LOGIN,
        HOST,
        HPK_ID,
        I_S_ALL,
        IC_STYLE,
        IC_SIZE,
        IMAGE_COUNT,
        IMPS,
        IW_1_DF,
        IW_1_RDF,
        IW_ACCT,
        IW_CPL,
        IW_ERR,
        IW_THM,
        KEEP_MEM,
        KI_OPT,
        LAYOUT,
        RT_SET,
        MAKE,
        MAP,
        MC_S_ADS,
        MENU_BAR,
        MOVE,
        NEW,
        NOT_SET,
        NOTIFY,
        OFF,
        OK,
        ON,
        OPT_SNKB,
        ORIGINAL,
        PACKAGE,
        PANEL,
        PATH,
        PAY_PAY, // PayPay
        PERCENT,
        R_A_AVG,
        QT_ON,
        QUERY,
        S_CATE,
        S_FROM,
        S_SCH_BY,
        SCREEN_E,
        SEARCH,
        SET,
        SETTING,
        SHOPPING,
        SHOW,
        STATUS_B,
        TARGET,
        THM_DAYS,
        TOUCH_E, // タッチエフェクト
        U_QA_ON,
        VER_GRID,
        WALLPAP,
        W_TYPE,
        W_ID, // ウィジェットID
        WIDGET,
        YBROWSER,
        YJ_APP,
        H_L_RDF,
        H_L_DF,
        RESOLVE,
        SIZE,
        SUCCESS,
        A_S_D,
        UA_A,
        PUSH_ID, // pushidの内容
        THEME_ID,
        APP_ID, // アプリid
        /**
         * Key.BADGE, EventName.BADGE and Slk.BADGE all lower to badge, but they are distinct
         * constants of distinct types. Equal strings do not let one stand in where another enum is
         * expected.
         */
        BADGE,
        BADGE_ID, // バッジid
        TITLE, // タイトル
        THEME, // テーマ
        PUB_SET, // 公開設定
        ACCOUNT,
        TYPE,
        CATEGORY,
        DESCRIBE,
        GOOGLE,
        KISEKAE,
        APP_NAME,
        /**
         * Logs a_not_sh, while the similarly named EventName.NEVER_SHOW_REFERRAL_DIALOG logs
         * app_notshow, so the two never produce the same string.
         */
        REFERRAL_DIALOG_NEVER_SHOW_CHECK("a_not_sh"),
        POSITION,
        ICON,
        APP,
        BACKGROUND("bg"),
        HOR_GRID,
        COLUMN,
        ROW,
        AREA,
        ORDER,
        LATENCY,
        DFLT_OPT,
        ;

        /**
         * Kept read-only outside Key by the private setter; each constructor assigns it exactly
         * once while the entry is built.
         */
        var value: String
            private set

        /**
         * Stores the key exactly as passed, so BACKGROUND keeps bg.
         */
        constructor(key: String) {
            this.value = key
        }

        /**
         * Applies to every other key: HOR_GRID gives hor_grid, and renaming such an entry changes
         * the key written to logs.
         */
        constructor() {
            value = name.lowercase(Locale.ROOT)
        }
    }

    /** メニュー・セクション・スロットリンク */
    enum class Sec {
        /**
         * Most Sec entries derive their string from the name. Five pass one explicitly: A_L_P_M,
         * the two REFERRAL_DIALOG_ entries, ICON_CHOOSER_CUSTOM and WALLPAPER_IMAGE_PICKER.
         */
        A_A_F,
        A_F_EDT,
        /**
         * The explicit a_l_P_m keeps a capital P that the no-argument constructor would have
         * lowered to a_l_p_m, so exact-case comparisons see two different strings.
         */
        A_L_P_M("a_l_P_m"),
        A_MNU,
        A_R_A_F,
        A_R_A,
        A_SET,
        ATTN_DIALOG,
        APP_INFO,
        APP_SET,
        APP_SRCH,
        B_P_CLK,
        /**
         * Shares its name with a PageType entry but not its string: here it is
         * backup_restricted_dialog, while PageType.BACKUP_RESTRICTED_DIALOG logs fenrevio_upload.
         */
        BACKUP_RESTRICTED_DIALOG, // 「バックアップ制限ダイアログ」画面
        BATTERY_WIDGET,
        BUZZHOME_WIDGET_SUGGEST_FROM_FAKE,
        BUZZHOME_WIDGET_SUGGEST_FROM_BUZZ_WIDGET,
        CAROUSEL,
        CALL_PERMISSION_DIALOG,
        /**
         * CREATE_FOLDER and EDIT_FOLDER are passed into ShareMenu by the APP_FOLDER_ entries of
         * PageType, so renaming either changes both the Sec string and the argument those links
         * receive.
         */
        CREATE_FOLDER,
        CLOCK_WIDGET,
        CHOOSE_NUMBER,
        DELETE_DIALOG,
        DL_T_DLG,
        DOWNLOAD,
        DOWNLOAD_SWITCH,
        EDIT_FOLDER,
        FAKE_OTHER_APP,
        FAKE_OTHER_WIDGET,
        FAKE_Y_BROWSER,
        FAKE_Y_BROWSER_WIDGET,
        FLOATING_HELP,
        HELP,
        FR_COPY,
        GALLERY,
        BOOKMARK,
        GESTURE,
        GRID_SIZE_CHANGE,
        GUIDE,
        H_A_MC,
        H_C_UPD,
        H_I_ED,
        H_RV,
        H_YBW_T,
        H_VOICE, // 音声検索
        H_CAMERA,
        HPK_PREV,
        ICON_LIST,
        IW_PREV,
        IW_SKP,
        IW_STRT,
        IW_HOWTO,
        ICON_CHANGE,
        ARRANGE_APP,
        LOCAL_BACKUP,
        LOCAL_BACKUP_RESTRICTED_DIALOG,
        LONG_TAP,
        M_ITEM,
        M_NOTICE,
        MENU_BAR,
        MEMORY_CLEANER,
        MY_ICON,
        NOTIFICATION,
        ORIGINAL_WIDGET,
        ORIGINAL,
        OTHER,
        PERMISSION_DIALOG,
        PRV_DLG,
        PRV_SNKB, // 「前のホームパック」スナックバー
        Q_A_ALT, // クイックアクセス
        Q_A_AS, // クイックアクセス
        Q_A_ONF, // クイックアクセス
        PHONE_CALL,
        REFERRER,
        S_ASST,
        S_S_DEFB,
        S_S_YAPP,
        S_S_YBRW,
        S_SG_SCH,
        S_VOICE, // 音声検索
        S_CAMERA, // カメラ検索
        SEARCH,
        SIZE,
        SKIP,
        SMS_PERMISSION_DIALOG,
        SP_CLIP,
        SP_LOGO,
        SP_S_BOX,
        SP_SDDN,
        SP_CAMERA,
        SP_VOICE,
        SYSTEM_ADD,
        TAB,
        PR_VOICE,
        APPLY_WALLPAPER,
        FENREVIO_DOWNLOAD_TOTAL,
        VERTICAL_DRAWER,
        HORIZONTAL_DRAWER,
        VERTICAL_DRAWER_MENU,
        FAKE_YJ_APP,
        FAKE_YJ_SHOPPNNG,
        FAKE_YJ_PAYPAY,
        FAKE_YJ_AUCTION,
        FAKE_YJ_CALENDAR,
        FAKE_YJ_CALENDAR_WIDGET,
        UPDATE_INFO,
        DIALOG,
        OTHER_LAUNCHER_DIALOG,
        LOCKSCREEN,
        LOCK_KISEKAE,
        FIRST_APP_INSTALL_DIALOG,
        DOWNLOAD_THEME_DIALOG,
        FIRST_APP_ADD,
        OPEN_DRAWER,
        BACKUP_DIALOG,
        FIRST_THEME_SELECTION,
        PROMENADE,
        /**
         * These two are passed to ShareMenu by the PageType referral entries. Their strings,
         * app_sw and app_up, share nothing with the names, so renaming the entries leaves the
         * logged strings as they are.
         */
        REFERRAL_DIALOG_SWITCH_THEME("app_sw"),
        REFERRAL_DIALOG_UPLOAD_THEME("app_up"),
        IMAGE_GALLERY,
        IMAGE_CROPPER,
        ICON_CHOOSER_PREVIEW_ONBOARDING,
        ICON_CHOOSER_ICON_CUSTOMIZE,
        ICON_CHOOSER_ICON_CUSTOMIZE_ONBOARDING,
        ICON_CHOOSER_DEVICE_ICON_CHOOSER,
        ICON_CHOOSER_WIDGET_CUSTOM_TOP,
        ICON_CHOOSER_WIDGET_CHANGER,
        ICON_CHOOSER_WIDGET_CHANGER_TAB,
        /**
         * Logs only custom, while the other ICON_CHOOSER_ entries log their full lowercased names,
         * such as icon_chooser_widget_changer.
         */
        ICON_CHOOSER_CUSTOM("custom"),
        ICON_CHOOSER,
        ICON_IMAGE_CROPPER,
        APP_CHANGER,
        M_RECOMMEND,
        RECOMMEND,
        IMG, // 「画像」ボタン
        IMG_ADD,
        IMG_CUT,
        FOLDER,
        FOLDER_ADD,
        FOLDER_NAME,
        WEEKLY_BUZZ,
        WIDGET_LIST,
        WIDGET_CREATE,
        FILTER,
        WLP_SET,
        WLP_NOSET,
        IMG_DELETE,
        FOLDER_DELETE,
        PLACE_APP,
        LIST,
        UPLOAD_RESTRICTED_DIALOG, // 「アップロード制限」画面
        /**
         * Logs img_select instead of the name-derived wallpaper_image_picker.
         */
        WALLPAPER_IMAGE_PICKER("img_select"),
        PUSH,
        TELVATRA,
        UPDATE_NOTIFICATION,
        USAGE_WEBVIEW,
        RECOMMEND_KEY_WORD_WALLPAPER,
        SEARCH_WALLPAPER,
        WALLPAPER_CATEGORY,
        OPTIMIZE_UI,
        ;

        /**
         * Assigned only by the two constructors below while the entry is built; callers outside
         * Sec can only read it.
         */
        var value: String
            private set

        /**
         * Keeps the given string as is, including the capital P of A_L_P_M.
         */
        constructor(value: String) {
            this.value = value
        }

        /**
         * Lowercases with the root locale, so OPTIMIZE_UI gives optimize_ui on every device.
         */
        constructor() {
            value = name.lowercase(Locale.ROOT)
        }
    }

    /** スロットリンク */
    enum class Slk {
        /**
         * Slot link strings use the same two constructors. The explicit strings cover digit-led
         * values, short forms, underscore-ended values and one format pattern, each noted at its
         * entry below.
         */
        ADD_APP_AND_WIDGET,
        ADD_TO_FAVORITE,
        ADD,
        ADD_SCREEN,
        ALLAPPS,
        ALREADY,
        ANOTHER,
        APPADD_1,
        APPADD_2,
        APPADD_3,
        /**
         * Passes its own name unchanged, so it logs in capitals as APP_DRAWER rather than
         * app_drawer. APP_SCREEN below likewise logs capital ADD_SCREEN, which differs in case
         * from the add_screen of the ADD_SCREEN entry.
         */
        APP_DRAWER("APP_DRAWER"),
        APP_INFO,
        APP_REBOOT,
        APP_PREF,
        APP_SCREEN("ADD_SCREEN"),
        APPWIDGET,
        AUTO,
        BACK,
        BACKUP,
        BADGE,
        BADGE_1,
        BADGE_2,
        BADGE_3,
        BADGE_4,
        BADGE_LINKA,
        BADGE_LINKB,
        BADGE_STYLE,
        BATTERY,
        BMENU,
        BTN,
        BRST,
        /**
         * Four of the _EFFECT entries log short strings instead of their names: bubble here, and
         * maple, cb and snow further down. TOUCH_EFFECT and SEASON_EFFECT keep their name-derived
         * strings.
         */
        BUBBLE_EFFECT("bubble"),
        BUG_REPORT,
        BUZZ_MENU,
        BUZZ_SETTINGS,
        CACHE_DELETE,
        CALL,
        CANCEL_INSTALL_YBRWOSER,
        CANCEL_UPDATE_YBRWOSER,
        CANCEL,
        CAR_MORE,
        CHANGE,
        CHANGE_GRID,
        CHANGE_OTHER_APP,
        CHECKBOX,
        CHECKBTN,
        CYCLE_SCROLL,
        CLEAR_SEARCH_HISTORY,
        CLEAR_SEARCH_HISTORY_OK,
        CLEAR_SEARCH_HISTORY_CANCEL,
        CLICK,
        CLICK_AD,
        CLIP,
        CLOCK,
        CLOSE_AD,
        CLOSE_BK,
        CLOSE,
        COMPLETE,
        COLOR,
        COLOR_FILTER,
        CREATE,
        CROP,
        CUSTOM,
        CUSTOMIZE_1,
        CUSTOMIZE_2,
        CUSTOMIZE_3,
        CUSTOMIZE_LINKA,
        CUSTOMIZE_LINKB,
        CUSTOMIZE_LINKC,
        CUSTOMIZE_LINKD,
        DEFAULT,
        DEFAULT_1,
        DEFAULT_2,
        DEFAULT_3,
        DEFAULT_4,
        DEFAULT_5,
        DEFAULT_HOME,
        DEFAULT_CANCEL,
        DEFAULT_OK,
        USED_CANCEL,
        USED_OK,
        DELETE,
        DELETE_BUTTON,
        DELETE_SWIPE,
        /**
         * This value and the DISPLAY_ and SET_ strings that follow end with an underscore, unlike
         * every other Slk string.
         */
        DISPLAY_DOCK("dock_"),
        DISPLAY_MENU("menu_"),
        DISPLAY_STATUS("status_"),
        DL_LOGIN,
        DO_NOT_SHOW_AGAIN,
        DOWNLOAD_COMPLETE,
        DOWNLOAD,
        DOWNLOAD_SMARTTOOL,
        DOWNLOAD_BROWSER,
        DETAIL,
        DRAWER,
        EDIT,
        EDIT_WIDGET,
        EDIT_APP_WIDGET,
        EDIT_SCREEN,
        ENTER,
        ERROR,
        FAKE_ICON,
        FAVORITE,
        FINISH,
        FIRST_DOWNLOAD_COMPLETE,
        /**
         * Kotlin identifiers cannot begin with a digit. Entries whose strings start with one, such
         * as 5_ok, 4_ok, 6_ok and the day entries, spell the number out in the name and pass the
         * string explicitly.
         */
        FIVE_OK("5_ok"),
        FIXED,
        FLOATING,
        FOUR_OK("4_ok"),
        FROM_BUZZMENU_FOCUS_ANIM,
        FROM_HOMESCREEN_FOCUS_ANIM,
        GALLERY,
        GESTURE,
        GUIDE,
        /**
         * The value holds two %s placeholders. Passed through String.format with 5 and 4 it gives
         * grid_5x4, while used as is it keeps the placeholders.
         */
        GRID_SIZE("grid_%sx%s"),
        HEIGHT,
        HELP,
        HIDDEN_APPS,
        HISTORY,
        FENREVIO_TIMELINE,
        HOMEPACKBUZZ,
        HOMESCREEN_PREFERENCE,
        HOMESCREEN_TRANSITION,
        ICON_COPY,
        ICON_DESIGN,
        IKENDAMA,
        INSTALL_YBRWOSER,
        ITEM,
        IMAGE,
        IMP,
        IMPS,
        KEYWORD,
        KISEKAE,
        LAUNCH,
        LAYOUT,
        LIST_TAB,
        LOCAL,
        LOCK_KISEKAE,
        LOGIN,
        LOGOUT,
        MAIN,
        MENU,
        MAPLE_EFFECT("maple"),
        MOVE_TO_APP,
        MY_SEARCH,
        NEGATIVE,
        NEUTRAL,
        NEW_FOLDER,
        NEXT,
        NEWDATA,
        NO_SDCARD,
        NONE,
        NOTICE,
        NOTIFICATION,
        OFF,
        OK,
        OK_CHECKED,
        OK_NO_CHECK,
        OPEN,
        ON,
        ORIGINAL,
        ORIGINAL_APP,
        ORIGINAL_TAB,
        OTHER_APP,
        OTHERS,
        PERMIT,
        PHONEBOOK,
        PLAYSTORE,
        PREVIOUS,
        PROHIBIT,
        PUSH,
        PUT,
        QR,
        QUERY,
        QUICK_ACCESS,
        QUICK_TOOL,
        RECENTLY,
        RECOMMENDED_APP,
        RENAME,
        RENAME_OK,
        RENAME_FOLDER,
        REPLACE,
        REQUEST,
        RESTORE,
        RESULT,
        RETURN,
        RUN_APP,
        RUN_MEM_CLEARNER,
        RUN_NORMAL,
        RUN_SMARTTOOL,
        SAVE,
        SAKURA_EFFECT("cb"),
        SEARCH,
        SEARCH_GUIDE,
        SEASON_EFFECT,
        SELECT,
        SET,
        SET_ALPHA("alpha_"),
        SET_LOCK("lock_"),
        SET_LOOP("loop_"),
        SET_MARGIN("margin_"),
        SET_PADDING("padding_"),
        SETTING_DEFAULT_HOME,
        SIX_OK("6_ok"),
        /**
         * The three sizes log single letters, s, m and l, so they share no text with their names.
         */
        SIZE_SMALL("s"),
        SIZE_MIDDLE("m"),
        SIZE_LARGE("l"),
        SNOW_EFFECT("snow"),
        SORT,
        STRETCH,
        SYSTEM_SETTINGS,
        TERMS,
        TITLE,
        TOUCH_EFFECT,
        TO_MORE,
        TO_LIST,
        TRANSPARENT,
        TRASH,
        UNFOLD,
        UNKNOWN,
        UNINSTALL,
        UPDATE_YBRWOSER,
        UPLOAD,
        USE_OFTEN,
        VOICE,
        WALLPAPER,
        WANT_USE,
        WIDTH,
        YAHOO_SEARCH,
        ICON_STYLE,
        ADVANCED_CUSTOM,
        FENREVIO_ID,
        APP_ADD,
        WEB_SEARCH,
        WEB_SEARCH_ENTER,
        APP_SEARCH,
        LAUNCH_APP_SEARCH,
        HORIZONTAL_DRAWER,
        APP,
        FOLDER,
        SHORTCUT,
        WIDGET_PORTAL,
        WIDGET_REFRESH,
        WIDGET_SEARCH,
        NO,
        ARRANGE_APPS,
        VERTICAL,
        HORIZONTAL,
        SKIP,
        THEME,
        GENRE_DETAIL,
        GENRE_ALL_NEW,
        GENRE_BACK,
        SEARCH_BOX,
        VIEW,
        CONVERSION("conv"),
        /**
         * Logs sp_sddn, the same string that Sec.SP_SDDN derives from its own name, though the two
         * are different constants.
         */
        SMARTPHONE_SDDN("sp_sddn"),
        SUGGEST,
        PLUS_BUTTON,
        ALL,
        WP_ICON,
        BURST_WORD,
        LINE,
        TWITTER,
        FACEBOOK,
        INSTAGRRAM,
        OTHER,
        SELF,
        SWIPE,
        FIRST,
        SECOND,
        THIRD,
        VERTICAL_DRAWER,
        NEW,
        OFTEN,
        OLD,
        SRCH,
        SETTING,
        BLUESKY,
        NIGHTSKY,
        POPART,
        BASIC,
        UPDATE_INFO,
        UPDATE2,
        CONTACT,
        REVIEW,
        POLICY,
        USER_GUIDE,
        PRIVACY_POLICY,
        PRIVACY_CENTER,
        LICENSE,
        ICON_FRAME, // アイコンフレーム
        ICON_LABEL,
        FRAME,
        ZERO_DAY_1("0day1"),
        ZERO_DAY_2("0day2"),
        ONE_DAY_1("1day1"),
        ONE_DAY_2("1day2"),
        /**
         * ONE_DAY logs 1day, which is a prefix of ONE_DAY_1's 1day1 and ONE_DAY_2's 1day2. Exact
         * matching keeps them apart; prefix matching does not.
         */
        ONE_DAY("1day"),
        THREE_DAY("3day"),
        SIX_DAY("6day"),
        ADD_NEW,
        ADD_IMAGE,
        ADD_FOLDER,
        ADD_SYSTEM,
        DELETE_FIX,
        IMG_DELETE,
        ALLIMAGE_DELETE, // 全画像削除
        FOLDER_DELETE,
        CHANGE_APP,
        LABEL,
        /**
         * The four scroll entries cover the adjacent ranges 0_25, 26_50, 51_75 and 76_100 in
         * order, with no gap and no overlap between consecutive bounds.
         */
        SCROLL_1("0_25"),
        SCROLL_2("26_50"),
        SCROLL_3("51_75"),
        SCROLL_4("76_100"),
        BM_GALLERY,
        LAUNCH_ANDROID_SETTING,
        TRANSPARENT_OK,
        TRANSPARENT_CANCEL,
        SHOW_PREVIOUS_ITEMS_VIEW,
        ROLLBACK_PREVIOUS_THEME,
        RECOM_OK,
        RECOM_CANCEL,
        IMAGE_OK,
        IMAGE_CANCEL,
        DL_OK,
        DL_CANCEL,
        CONF_OK,
        CONF_CANCEL,
        BM_OK,
        BM_CANCEL,
        ;

        /**
         * Like the other enums, fixed once by a constructor and not assignable from outside Slk.
         */
        var value: String
            private set

        /**
         * Stores explicit strings exactly as passed, including the uppercase APP_DRAWER and the
         * grid_%sx%s pattern.
         */
        constructor(value: String) {
            this.value = value
        }

        /**
         * Lowercases the name with the root locale, so OK_NO_CHECK gives ok_no_check.
         */
        constructor() {
            value = name.lowercase(Locale.ROOT)
        }
    }
}
