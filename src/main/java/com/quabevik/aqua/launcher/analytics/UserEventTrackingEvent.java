/*
 * Holds fixed analytics strings in nested holder classes: Category, Action, Value and Screen, with
 * smaller holders inside some of them. No code runs here. There are no methods or instance fields,
 * only static final String constants, read through qualified names such as
 * UserEventTrackingEvent.Action.WALLPAPER. Each one is a compile-time constant, so javac copies
 * its text into every class that reads it. A changed value therefore reaches only the callers that
 * are recompiled. Several values repeat within or across holders, and a receiver that compares
 * strings cannot tell those apart.
 */
package com.quabevik.aqua.launcher.analytics;

/**
 * The holders are inner classes, not static ones. Their constants still need no enclosing
 * instance, because Java lets constant variables be static even inside inner classes.
 */
public class UserEventTrackingEvent {
    /**
     * The Category strings are written in mixed styles. APP_VIEW is title case with a space, while
     * the others are lowercase with underscores. Java string equality is case-sensitive, so "App
     * View" and "app_view" are different keys.
     */
    public class Category {
        public static final String APP_VIEW = "App View";
        public static final String ICON_EDIT_POPUP = "icon_edit_popup";
        public static final String SHOW_FLOATING_COACH_MARK = "show_floating_coachmark";
        public static final String ADD_USER_APPS = "add_user_apps";
        public static final String FENREVIO_DIRECTINSTALL = "direct_install";
        public static final String SELECT_DEFAULT_FENREVIO = "select_default_fenrevio";
        public static final String LAUNCHER_LIVE_BEACON = "launcher_live_beacon";
        public static final String DEFAULT_HOME_SETTING = "default_home_setting";
        /**
         * This value differs from YJAPP_SENDING_CUSTOMERS below only by its leading fake_. Action
         * has install_yjapp, convert_yjapp and convert_yjapp_drawer under the same name stem.
         */
        public static final String FAKE_YJAPP_SENDING_CUSTOMERS = "fake_yjapp_sending_customers";
        /**
         * This is the same text as Action.APP_LAUNCH_AVERAGE, so a category and an action carry an
         * identical string. Code that sees only the string cannot tell which holder it came from.
         */
        public static final String APP_LAUNCH_AVERAGE = "app_launch_average";
        /**
         * Action.CLICK_IMOBILE_AD and Action.SHOWN_IMOBILE_AD share this name stem, and their
         * values click_imobile_ad and shown_imobile_ad end with this text.
         */
        public static final String IMOBILE_AD = "imobile_ad";
        public static final String YJAPP_SENDING_CUSTOMERS = "yjapp_sending_customers";
        /**
         * Action.TARGETING_MALE and Action.TARGETING_FEMALE share this name stem, but their values
         * are the bare words male and female.
         */
        public static final String TARGETING_BTN = "targeting_btn";

        /**
         * Its one value starts with se_. This parallels the ue_ start that every value in
         * UserEvent below has.
         */
        public class SettingsEvent {
            public static final String TOGGLE_FENREVIO_SHARE = "se_toggle_fenrevio_share";
        }

        /**
         * Every value here begins with ue_. The gesture entries add ges_, and the two-finger ones
         * add 2f_ after that. A startsWith("ue_ges_") test therefore picks out exactly the eight
         * GESTURE_ entries in this holder.
         */
        public class UserEvent {
            public static final String DRAG = "ue_drag";
            public static final String SCROLL = "ue_scroll";
            public static final String BACK_KEY = "ue_backkey";
            public static final String HOME_KEY = "ue_homekey";
            public static final String MENU_KEY = "ue_menukey";
            /**
             * The long press of the menu key appends _l to the key name, giving ue_menukey_l.
             * LONG_PRESS below puts the l in the middle instead, ue_l_press, so the two do not
             * follow one pattern.
             */
            public static final String MENU_KEY_LONGPRESS = "ue_menukey_l";
            public static final String PRESS = "ue_press";
            public static final String UPDATE_CARD = "ue_updatecard";
            public static final String LONG_PRESS = "ue_l_press";
            public static final String GESTURE_SWIPE_UP = "ue_ges_swipe_up";
            /**
             * Down is shortened to dn, while up is written out. The horizontal two-finger swipe
             * has no direction in its value.
             */
            public static final String GESTURE_SWIPE_DOWN = "ue_ges_swipe_dn";
            public static final String GESTURE_ZOOM_IN = "ue_ges_zoomin";
            public static final String GESTURE_ZOOM_OUT = "ue_ges_zoomout";
            public static final String GESTURE_DOUBLE_TAP = "ue_ges_double_tap";
            public static final String GESTURE_TWO_FINGER_SWIPE_DOWN = "ue_ges_2f_swipe_dn";
            public static final String GESTURE_TWO_FINGER_SWIPE_UP = "ue_ges_2f_swipe_up";
            public static final String GESTURE_TWO_FINGER_SWIPE_HORIZONTAL = "ue_ges_2f_swipe_horizontal";
        }

        /**
         * Category.FloatingLauncher and Action.FloatingLauncher share a simple name, and so do the
         * two MaintainSettings holders. Importing one hides the other, so qualify them with
         * Category or Action.
         */
        public class FloatingLauncher {
            public static final String FLOATING_LAUNCHER = "floating_launcher";
        }

        /**
         * The Category side holds only maintain_settings. The strings for the individual settings
         * sit in Action.MaintainSettings.
         */
        public class MaintainSettings {
            public static final String MAINTAIN = "maintain_settings";
        }
    }

    /**
     * Most action strings are lowercase with underscores, but some are spaced or mixed case.
     * Examples are the AppDrawer- entries, Open ThemeHistory, the UT_RecomendPopup entries and
     * Edit. Send each value exactly as written.
     */
    public class Action {
        public static final String WALLPAPER = "wallpaper";
        public static final String ICONPACK = "iconpack";
        public static final String BACKUP_SETTING = "backup_setting";
        public static final String DEFAULT_LAUNCHER_SETTING = "default_launcher_setting";
        public static final String SYSTEM_PREFERENCE = "system_preference";
        public static final String GESTURE_SETTINGS = "gesture_settings";
        /**
         * This holds the same "wallpaper" as WALLPAPER above, so a receiver sees one action for
         * both. The two also cannot be separate case labels in one switch, since Java rejects
         * duplicate constant labels.
         */
        public static final String OPEN_WALLPAPER = "wallpaper";
        public static final String APP_LAUNCH = "app_launch";
        public static final String VIEW_ICON_STYLE = "view_icon_style";
        /**
         * Unlike its neighbours, this value ends in an underscore, so it reads as a leading part.
         * With "3" appended it would read icon_style_select_3.
         */
        public static final String ICON_STYLE_SELECT_ = "icon_style_select_";
        public static final String ICON_STYLE_SNACKBAR = "icon_style_snackbar";
        public static final String ICON_STYLE_HELP = "icon_style_help";
        public static final String ICON_RECOMMEND_SNACKBAR = "icon_recommend_snackbar";
        public static final String TOGGLE_LOCKSCREEN = "toggle_lockscreen";
        public static final String TOGGLE_STATUSBAR = "toggle_statusbar";
        public static final String TOGGLE_DOCKBAR = "toggle_dockbar";
        public static final String TOGGLE_INDICATOR = "toggle_indicator";
        public static final String LABEL_TOGGLE = "label_toggle";
        public static final String MANAGE_ICON_CHANGE = "manage_icon_change";
        public static final String MANAGE_WALLPAPER_CHANGE = "manage_wallpaper_change";
        /**
         * Also a leading part ending in an underscore. Note that
         * INTRO_SELECT_DEFAULT_FENREVIO_LOCAL and _ONLINE below already begin with this same text.
         */
        public static final String INTRO_SELECT_DEFAULT_FENREVIO_ = "intro_select_default_fenrevio_";
        public static final String INTRO_DEFAULT_FENREVIO = "intro_default_fenrevio";
        public static final String SHOW_INTRO_1ST_SCREEN = "show_intro_1st_screen";
        public static final String SHOW_INTRO_2ND_SCREEN = "show_intro_2nd_screen";
        /**
         * The value is only show_general_screen, shorter than the name. Logs carry the value, so
         * search them for that text.
         */
        public static final String SHOW_DEFAULT_HOME_SETTING_GENERAL_SCREEN = "show_general_screen";
        public static final String SET_AS_DEFAULT_AFTER_INTRO_1ST_SCREEN = "set_as_default_after_intro_1st_screen";
        public static final String SET_AS_DEFAULT_AFTER_INTRO_2ND_SCREEN = "set_as_default_after_intro_2nd_screen";
        /**
         * The value is set_as_default_after_general_screen, which has no intro word in it. That
         * separates it from the 1st and 2nd screen entries above, whose values keep intro.
         */
        public static final String SET_AS_DEFAULT_AFTER_INTRO_GENERAL_SCREEN = "set_as_default_after_general_screen";
        public static final String INTRO_SELECT_DEFAULT_FENREVIO_LOCAL = "intro_select_default_fenrevio_local";
        public static final String INTRO_SELECT_DEFAULT_FENREVIO_ONLINE = "intro_select_default_fenrevio_online";
        public static final String INTRO_SELECT_IMPORT_OTHERS = "intro_select_import_others";
        /**
         * This is another stem that ends in an underscore. Joined with 2 it would read
         * intro_step_2, and no fixed constant here spells that out.
         */
        public static final String INTRO_STEP_ = "intro_step_";
        /**
         * The value starts with buzzmenu. A startsWith("buzzmenu") test matches this entry,
         * BUZZMENU and BUZZMENU_UPLOAD alike, but not HOMESCREEN_BUZZMENU.
         */
        public static final String APP_DRAWER = "buzzmenu_appdrawer";
        public static final String RECENT_APPS = "recent_apps";
        public static final String LAUNCHER_SEARCH = "launcher_search";
        public static final String PANELS_PREVIEW = "panels_preview";
        public static final String QUICK_SCROLL = "quick_scroll";
        public static final String ADDSCREEN_TUTORIAL_START = "addscreen_tutorial_start";
        public static final String ADDSCREEN_GESTURE_TUTORIAL_START = "addscreen_gesture_tutorial_start";
        public static final String ADDSCREEN_TUTORIAL_COMPLETE = "addscreen_tutorial_complete";
        public static final String ADDAPPS_HOME = "addapps_home";
        public static final String ADDAPPS_NEWFOLDER = "addapps_newfolder";
        public static final String ADD_SCREEN = "addscreen";
        /**
         * The four popup entries share the mixed-case stem UT_RecomendPopup_. They differ only in
         * the last word: Shown, Later, Cancel or Apply.
         */
        public static final String UT_RECOMMEND_POPUP_SHOWN = "UT_RecomendPopup_Shown";
        public static final String UT_RECOMMEND_POPUP_LATER = "UT_RecomendPopup_Later";
        public static final String UT_RECOMMEND_POPUP_CANCEL = "UT_RecomendPopup_Cancel";
        public static final String UT_RECOMMEND_POPUP_APPLY = "UT_RecomendPopup_Apply";
        /**
         * These three entries share the app_r_ value stem, even though their names differ.
         * Value.RECOMMEND_APP_MORE, RECOMMEND_APP_SELECT_BLANK and
         * RECOMMEND_APP_SELECT_NOTINSTALLED hold plain words under the same name stem.
         */
        public static final String BRIROZO_RECOMMEND_DOWNLOAD = "app_r_item";
        public static final String BRIROZO_DOWNLOAD = "app_r_dl";
        public static final String RECOMMEND_APP_SELECT = "app_r_pop";
        public static final String FAKE_APP_POPUP = "fake_app_pop";
        public static final String FAKE_YBROWSER = "ybrowser";
        public static final String APP_LAUNCH_AVERAGE = "app_launch_average";
        /**
         * FIRST, FIVE_MIN_AFTER and THIRTY_MIN_AFTER are spaced, readable labels placed next to
         * APP_LAUNCH_AVERAGE, unlike the underscore keys around them.
         */
        public static final String FIRST = "1st Day";
        public static final String FIVE_MIN_AFTER = "5min after";
        public static final String THIRTY_MIN_AFTER = "30min after";
        /**
         * The leading space is part of the value. "3" followed by this gives "3 day", with no
         * plural s. Without the space it would read "3day".
         */
        public static final String POSTFIX_DAYS = " day";


        public static final String SHOW_MYPAGE = "show_mypage";
        public static final String RENAME = "rename";
        public static final String EXPAND_QUICK_ACCESS = "expand_quick_access";
        public static final String CANCEL_QUICK_ACCESS_DECORATION_FROM_COACHMARK = "cancel_quick_access_decoration_from_coachmark";
        public static final String SELECT_QUICK_ACCESS_DECORATION_FROM_COACHMARK = "select_quick_access_decoration_from_coachmark";
        public static final String SELECT_ACTION_FLOATING_DECORATION_WITH_PREVIEW = "select_action_floating_decoration_with_preview";
        /**
         * The value is camel case and ends in a 2, unlike its lowercase neighbours, so copy it
         * exactly.
         */
        public static final String DEFAULT_HOME_GUIDE_POPUP = "DefaultHomeGuidePopup2";
        public static final String APP = "app";
        public static final String CHANGE_ICON = "change_icon";
        public static final String CHANGED_HOMESCREEN_ITEM = "changed_homescreen_item";
        public static final String ICON_CONTEXT_MENU = "icon_context_menu";
        public static final String TUTORIAL_START = "tutorial_start";
        public static final String FIRST_TUTORIAL_COMPLETE = "1st_tutorial_complete";
        public static final String SECOND_TUTORIAL_COMPLETE = "2nd_tutorial_complete";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String INTRO_COMPLETE = "intro_complete";
        /**
         * There are six icon_con_ values: change, resize, del, edit, duplicate and info. They
         * differ from Value.ContextMenu's copy_item, edit_item, app_info and delete_item, which
         * are spelled in their own way.
         */
        public static final String ICON_CON_CHANGE = "icon_con_change";
        public static final String ICON_CON_RESIZE = "icon_con_resize";
        public static final String ICON_CON_DEL = "icon_con_del";
        public static final String ICON_CON_EDIT = "icon_con_edit";
        public static final String ICON_CON_DUPLICATE = "icon_con_duplicate";
        public static final String ICON_CON_INFO = "icon_con_info";

        /**
         * Value also declares a nested Wallpaper, and Value.Wallpaper, Value.FenrevioHistory and
         * Value.Review share their simple names with the holders here. Qualify them with the outer
         * class whenever both are in use.
         */
        public class Wallpaper {
            /**
             * These are sentence-case phrases with spaces, unlike the lowercase keys of the
             * surrounding Action holder. Each is matched as the whole phrase, so capitals and
             * spaces count.
             */
            public static final String SHOW_WALLPAPER_PREVIEW = "Show Wallpaper Preview";
            public static final String ADD_OR_REMOVE_MY_IN_PREVIEW = "Add or remove my in preview";
            public static final String APPLY_WALLPAPER_IN_PREVIEW = "Apply wallpaper in preview";
            public static final String SEARCH_WALLPAPER_BY_KEYWORD = "Search wallpaper by keyword";
            public static final String SEARCH_WALLPAPER_BY_RECOMMEND_KEYWORD = "Search wallpaper by recommend keyword";
            public static final String SHOW_GENERAL_CATEGORY = "Show wallpaper category";
            public static final String SHOW_COLOR_CATEGORY = "Show wallpaper color category";
            public static final String SHOW_THEME_IN_NORMAL_FENREVIO = "Show theme in wallpaper, normal";
            public static final String SHOW_THEME_IN_PROMOTION_FENREVIO = "Show theme in wallpaper, promotion";
            public static final String ETC_WALLPAPER_APP_CLICKED = "ETC wallpaper app clicked";
        }

        /**
         * Value.Review holds the matching choices write_review and cancel_review.
         */
        public class Review {
            public static final String REVIEW_POPUP = "review_popup";
        }

        /**
         * FENREVIO_SHARE_IN_HISTORY holds "HP Direct Share", and FENREVIO_DL_IN_HISTORY holds
         * "Fenrevio DL History". The names and values do not line up word for word.
         */
        public class FenrevioHistory {
            public static final String THEME_HISTORY_ACTION = "Theme History Action";
            public static final String FENREVIO_DL_IN_HISTORY = "Fenrevio DL History";
            public static final String FENREVIO_SHARE_IN_HISTORY = "HP Direct Share";
        }

        /**
         * All four values start with maintain_. Touch effect also appears as select_touch_effect
         * and editscreen_touch_effect, and badge style as select_badge_style and
         * editscreen_badge_style. Each is a distinct string.
         */
        public class MaintainSettings {
            public static final String MAINTAIN_FLOATING_STATE = "maintain_floating_state";
            public static final String MAINTAIN_BADGE_STYLE = "maintain_badge_style";
            public static final String MAINTAIN_TOUCH_EFFECT = "maintain_touch_effect";
            public static final String MAINTAIN_MULTI_BG_MODE = "maintain_multi_bg_mode";
        }

        public class WorkspaceEditItemSelect {
            public static final String SELECT_TOUCHEFFECT = "select_touch_effect";
            public static final String SELECT_BADGE_STYLE = "select_badge_style";
        }

        /**
         * All five values begin with fl_tap_. TAP_APPLICATION_SHORTCUT shortens its value to
         * appshortcut, so fl_tap_shortcut and fl_tap_appshortcut are separate keys.
         */
        public class FloatingLauncher {
            public static final String TAP_SHORTCUT = "fl_tap_shortcut";
            public static final String TAP_FOLDER = "fl_tap_folder";
            public static final String TAP_ADDICON = "fl_tap_addicon";
            public static final String TAP_APPLICATION_SHORTCUT = "fl_tap_appshortcut";
            public static final String TAP_FAKE_SHORTCUT = "fl_tap_fake_shortcut";
        }


        /**
         * The four sub_add_ entries share a stem. A startsWith("sub_add_") test selects app,
         * shortcut, widget and folder together, but not CHANGE_APP.
         */
        public static final String SUB_ADD_APP = "sub_add_app";
        public static final String SUB_ADD_SHORTCUT = "sub_add_shortcut";
        public static final String SUB_ADD_WIDGET = "sub_add_widget";
        public static final String SUB_ADD_FOLDER = "sub_add_folder";
        public static final String CHANGE_APP = "change_app";

        public static final String BUZZCONTENTS = "buzzcontents";
        public static final String BUZZCONTENTS_UPLOAD = "buzzcontents_upload";
        public static final String BUZZMENU = "buzzmenu";
        public static final String HELP = "help";
        public static final String FEEDBACK = "feedback";

        /**
         * The AppDrawer- values mix a hyphen, spaces and capitals. The suggestion entry drops My
         * and gives AppDrawer-Suggestion Run App. The favorite entry drops Favorite and gives
         * AppDrawer-My Run App.
         */
        public static final String APPDRAWER_MY_WEB_SEARCH = "AppDrawer-My WebSearch";
        public static final String APPDRAWER_MY_FAVORITE_RUN_APP = "AppDrawer-My Run App";
        public static final String APPDRAWER_MY_SUGGESTION_RUN_APP = "AppDrawer-Suggestion Run App";
        public static final String APPDRAWER_MY_EDIT = "AppDrawer-My Edit";
        public static final String APPDRAWER_SEARCH = "appdrawer_search";
        public static final String HOMESCREEN_EDIT = "homescreen_edit";
        public static final String HOMESCREEN_BUZZMENU = "homescreen_buzzmenu";
        /**
         * Unlike its homescreen_ neighbours, this value has no such prefix, so a
         * startsWith("homescreen_") test skips it.
         */
        public static final String HOMESCREEN_APPDRAWER_INDICATOR = "appdrawer_indicator";
        public static final String HOMESCREEN_TRANSITION = "homescreen_transition";
        /**
         * The homepackbuzz keys appear three times: as homescreen_homepackbuzz,
         * appdrawer_homepackbuzz and homepackbuzz_service, each a separate string.
         */
        public static final String HOMESCREEN_HOMEPACKBUZZ = "homescreen_homepackbuzz";
        public static final String APPDRAWER_HOMEPACKBUZZ = "appdrawer_homepackbuzz";
        public static final String HOMEPACKBUZZ_SERVICE = "homepackbuzz_service";

        public static final String APP_RANKING_IN_APPDRAWER = "app_ranking_in_appdrawer";
        public static final String HOMEMENU_WEBSEARCH = "homemenu_websearch";
        public static final String CONTEXT_MENU = "context_menu";
        public static final String BUZZMENU_UPLOAD = "buzzmenu_upload";
        public static final String ADD_APP_WIDGET = "add_app_and_widget";
        public static final String APP_MATCHING_CHANGE = "app_matching_change";
        public static final String APP_MATCHING_POP = "app_matching_pop";
        public static final String EDITSCREEN_TOUCHEFFECT = "editscreen_touch_effect";
        public static final String EDITSCREEN_BADGESTYLE = "editscreen_badge_style";
        public static final String CLICK_IMOBILE_AD = "click_imobile_ad";
        public static final String SHOWN_IMOBILE_AD = "shown_imobile_ad";

        public static final String INSTALL_COMPLETE = "install_complete";
        public static final String WIDGET = "widget";
        public static final String RESET = "reset";
        public static final String DEFAULT_FENREVIO_RESELECT = "default_fenrevio_reselect";
        public static final String DOWNLOAD_FENREVIO_ADD = "download_fenrevio_add";
        public static final String DOWNLOAD_FENREVIO_REPLACE = "download_fenrevio_replace";

        /**
         * These values carry no direct_ prefix; show_overlay and show_other are plain.
         * Category.FENREVIO_DIRECTINSTALL supplies direct_install as the category.
         */
        public static final String DIRECT_INSTALL_SHOW_OVERLAY = "show_overlay";
        public static final String DIRECT_INSTALL_SHOW_OTHER = "show_other";
        public static final String DIRECT_CHOICE_DIRECT_FENREVIO = "select_direct_fenrevio";

        /**
         * The value has a capital E, so a lowercase edit is a different string.
         */
        public static final String EDIT = "Edit";

        /**
         * This is the same text as BUZZCONTENTS_UPLOAD, buzzcontents_upload. A receiver cannot
         * tell these two actions apart, and they cannot both be case labels of one switch.
         */
        public static final String ADD_SCREEN_UPLOAD = "buzzcontents_upload";
        public static final String SHOW_MORE_RECOMMEND_ICONS = "show_more_recommend_icons";
        public static final String SHOW_MORE_RECOMMEND_APPS = "show_more_recommend_apps";
        public static final String WIDGET_PICKER = "widget_picker";
        public static final String LOCAL_FENREVIO_WHEN_ERROR = "local_fenrevio_when_error";
        public static final String RUNNING_LAUNCHER_APPLICATION = "running_launcher_application";
        public static final String RUNNING_HOMEACTIVITY = "running_home_activity";
        public static final String RUNNING_QUICK_ACCESS = "running_quick_access";
        public static final String LOCAL_FENREVIO = "local_fenrevio";
        public static final String OTHER_LAUNCHER = "other_launcher";
        public static final String YJAPP_SENDING_CUSTOMERS_INSTALL = "install_yjapp";
        public static final String YJAPP_SENDING_CUSTOMERS_CONVERT = "convert_yjapp";
        public static final String YJAPP_SENDING_CUSTOMERS_CONVERT_DRAWER = "convert_yjapp_drawer";
        public static final String FLOATING_LAUNCHER_CHANGED_THEME = "floating_theme_changed";
        public static final String TARGETING_MALE = "male";
        public static final String TARGETING_FEMALE = "female";
        public static final String FLOATING_LAUNCHER_ITEMS_COUNT = "floating_launcher_items_count";
        public static final String FAB_BEGINNER_GUIDE = "fab_beginner_guide";
        public static final String FAB_BEGINNER_GUIDE_DELETE = "fab_beginner_guide_delete";
        /**
         * The value is the plural drawer_settings, so it is not the stem of the entries below. A
         * startsWith("drawer_setting_") test matches those eight entries but not this one.
         */
        public static final String DRAWER_SETTING = "drawer_settings";
        public static final String DRAWER_SETTING_GRID = "drawer_setting_grid";
        public static final String DRAWER_SETTING_LAUNCHER_SETTING = "drawer_setting_launcher_setting";
        public static final String DRAWER_SETTING_ROLLING = "drawer_setting_rolling";
        /**
         * The value is spelled alignapps, so search logs by the value rather than by the constant
         * name.
         */
        public static final String DRAWER_SETTING_ALINGAPPS = "drawer_setting_alignapps";
        public static final String DRAWER_SETTING_MANAGEAPPS = "drawer_setting_manageapps";
        public static final String DRAWER_SETTING_HIDEAPPS = "drawer_setting_hideapps";
        public static final String DRAWER_SETTING_NEWFOLDER = "drawer_setting_newfolder";
        public static final String DRAWER_SETTING_TRANS = "drawer_setting_trans";
        public static final String LAUNCHER_PREFERENCE = "launcher_preference";
        /**
         * The six fua_ entries share one stem. The two matching ones, fua_matching_function and
         * fua_matching_popup, share the longer stem fua_matching_.
         */
        public static final String FUA_AUTO_COMPLETE = "fua_auto_complete";
        public static final String FUA_ITEM_EDIT = "fua_item_edit";
        public static final String FUA_ITEM_DELETE = "fua_item_delete";
        public static final String FUA_SETTING = "fua_setting";
        public static final String FUA_MATCHING_FUNCTION = "fua_matching_function";
        public static final String FUA_MATCHING_POPUP = "fua_matching_popup";
        public static final String USER_ADD_APPS_WIZARD = "user_add_apps_wizard";
        public static final String SEARCHAPPS_IN_ADDAPPS = "searchapps_in_addapps";
        public static final String SEARCHAPPS_IN_APPDRAWER = "searchapps_in_appdrawer";
        public static final String SEARCHAPPS_RESULT = "searchapps_result";
        public static final String SHOW_APPDRAWER_TUTORIAL_POPUP = "show_appdrawer_tutorial_popup";
        public static final String SHOW_APPDRAWER_TUTORIAL = "show_appdrawer_tutorial";
        public static final String SHOW_NOTIFICATION = "show_notification";
        // for fenrevio DL
        public static final String HP_DL_ADV_SETTINGS = "hp_dl_adv_settings";
        /**
         * The values use an hp_wizard_ stem with current or new, not the words of the constant
         * names. The names say maintain or new display options; the strings say
         * hp_wizard_current_setting and hp_wizard_new_setting.
         */
        public static final String HP_APPLY_APPEND_MAINTAIN_DISPLAY_OPTIONS = "hp_wizard_current_setting";
        public static final String HP_APPLY_APPEND_NEW_DISPLAY_OPTIONS = "hp_wizard_new_setting";
        public static final String OPEN_THEME_HISTORY = "Open ThemeHistory";
        public static final String OPEN_OPTIMZE_MEMORY = "open_optimize_memory";

        /**
         * The value is skip, not direct. SELECT_FENREVIO_NORMAL below is normal.
         */
        public static final String SELECT_FENREVIO_DIRECT = "skip";
        public static final String SELECT_FENREVIO_NORMAL = "normal";

        public static final String ACTION_UPLOAD = "action_upload";
        /**
         * This is an underscore-ended stem next to the fixed SNAP_TO_HOMEPANEL. With 0 appended it
         * would read snap_to_screen_0.
         */
        public static final String SNAP_TO_SCREEN_ = "snap_to_screen_";
        public static final String SNAP_TO_HOMEPANEL = "snap_to_homepanel";
    }

    /**
     * Value strings are short words. Some repeat text found elsewhere in a different case: MYICON
     * is myicon while FenrevioHistory.MYICON is MyIcon, and Java's equals treats the two as
     * different.
     */
    public class Value {
        /**
         * The APP_MATCHING_POP_ and APP_MATCHING_CHANGE_ entries share name stems with
         * Action.APP_MATCHING_POP and Action.APP_MATCHING_CHANGE. Their values drop that stem and
         * keep only the last word, such as original or 3over.
         */
        public static final String APP_MATCHING_POP_ORIGINAL = "original";
        public static final String APP_MATCHING_POP_SETTING = "setting";
        public static final String APP_MATCHING_POP_MATCHING = "matching";
        public static final String APP_MATCHING_CHANGE_ONCE = "once";
        public static final String APP_MATCHING_CHANGE_3OVER = "3over";
        public static final String CANCEL = "cancel";
        public static final String POINT = "point";
        public static final String RUN = "run";
        public static final String NONE = "none";
        public static final String OFF = "off";
        public static final String ON = "on";
        public static final String USED = "used";
        public static final String CONFIRM = "confirm";
        public static final String DOWNLOAD = "download";
        public static final String RECOMMEND = "recommend";
        public static final String COPY_TO_CLIPBOARD = "copy_to_clipboard";
        public static final String HIT = "hit";
        public static final String MYICON = "myicon";
        /**
         * TRUE and FALSE equal what String.valueOf(boolean) returns, so a boolean turned into text
         * matches them. They are Strings, not Boolean objects.
         */
        public static final String TRUE = "true";
        public static final String FALSE = "false";
        public static final String MYWALLPAPER = "mywallpaper";
        public static final String RECOMMEND_APP_MORE = "more";
        public static final String BUZZ = "buzz";
        public static final String FENREVIO_DOWNLOAD = "fenrevio_download";
        public static final String RECOMMEND_APP_SELECT_BLANK = "blank";
        public static final String RECOMMEND_APP_SELECT_NOTINSTALLED = "notinstalled";
        public static final String SHOW = "show";
        public static final String HP_DL_USER_PANEL_SELECTED = "hp_dl_user_panel_selected";
        /**
         * Same string as Action.SELECT_FENREVIO_DIRECT ("skip").
         */
        public static final String TUTORIAL_SKIP = "skip";
        public static final String SHARE_FOR_FACEBOOK = "share_for_facebook";
        public static final String SHARE_FOR_TWITTER = "share_for_twitter";
        public static final String SHARE_FOR_LINE = "share_for_line";

        /**
         * The tab labels end with the word tab. MULTI_BG_ON and MULTI_BG_OFF use a hyphen and a
         * space, as in multi-bg on, unlike the plain Value.ON and Value.OFF.
         */
        public class Wallpaper {
            public static final String HISTORY_TAB = "History tab";
            public static final String RECOMMEND_TAB = "Recommend tab";
            public static final String MY_CONTENT_TAB = "My Contents tab";
            public static final String MULTI_BG_ON = "multi-bg on";
            public static final String MULTI_BG_OFF = "multi-bg off";
        }

        /**
         * These are mixed-case labels, some with hyphens, such as Sign-Up and Log-in. MYWALLPAPER
         * here is MyWallPaper, a different string from Value.MYWALLPAPER's mywallpaper.
         */
        public class FenrevioHistory {
            public static final String SIGNUP = "Sign-Up";
            public static final String LOGIN = "Log-in";
            public static final String AUTHOR = "Author";
            public static final String FULLSCREEN = "FullScreen";
            public static final String MYWALLPAPER = "MyWallPaper";
            public static final String MYICON = "MyIcon";
        }

        public class ContextMenu {
            public static final String COPY_ITEM = "copy_item";
            public static final String EDIT_ITEM = "edit_item";
            public static final String APP_INFO = "app_info";
            public static final String DELETE_ITEM = "delete_item";
        }

        public class Review {
            public static final String WRITE_REVIEW = "write_review";
            public static final String CANCEL_REVIEW = "cancel_review";
        }
    }

    /**
     * Screen names are title-case phrases with spaces, so several repeat Action keys in another
     * form. HOMESCREEN_EDIT is Homescreen Edit here but homescreen_edit in Action, and BUZZMENU is
     * BuzzMenu here but buzzmenu there.
     */
    public class Screen {
        public static final String HOMESCREEN = "Homescreen";
        public static final String ITEMEDITING_DIALOG = "Item Editing dialog";

        public static final String DESKTOP_PANELS_PREVIEW = "Desktop panels preview";
        public static final String UPLOAD = "Upload";
        public static final String INTRO = "Intro";
        public static final String BUZZMENU = "BuzzMenu";
        public static final String HOMESCREEN_EDIT = "Homescreen Edit";
        public static final String INSTALL_WIZARD = "Install Wizard";
        public static final String FENREVIO_UPLOAD_FORM = "Fenrevio Upload Form";

        public static final String ADDAPPS = "Addapps";

        /**
         * All six APPDRAWER_ values begin with Appdrawer and a space, so a startsWith("Appdrawer
         * ") test selects this group and nothing else in Screen.
         */
        public static final String APPDRAWER_ALLAPPS = "Appdrawer Allapps";
        public static final String APPDRAWER_HIDDENALLAPPS = "Appdrawer Hiddenallapps";
        public static final String APPDRAWER_FAVORITE = "Appdrawer Favorite";
        public static final String APPDRAWER_BUZZCONTENS = "Appdrawer Buzzcontens";
        public static final String APPDRAWER_WIDGETS = "Appdrawer Widgets";
        public static final String APPDRAWER_APPSEARCH = "Appdrawer Appsearch";
    }
}
