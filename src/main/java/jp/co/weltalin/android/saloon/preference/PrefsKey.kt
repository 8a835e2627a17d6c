/*
 * Names every key under which the launcher's preferences are saved, one enum constant per saved
 * entry. Each constant carries only a value string, built once when the constant is created by
 * lowercasing its own name with a fixed Locale.JAPAN, so ALLAPPS_SORT_BY yields allapps_sort_by.
 * Because that string comes from the name and not from the ordinal, constants can be reordered or
 * inserted anywhere without changing any key. Renaming a constant changes its string, so anything
 * already written under the old string no longer matches it. All names use only uppercase ASCII
 * letters, digits and underscores and are distinct, so every lowercased value is distinct too.
 */
package jp.co.weltalin.android.saloon.preference

import java.util.Locale

/**
 * [Prefs] 保存キー列挙型
 */
enum class PrefsKey {

    /**
     * AppDrawer アプリ1ページに表示するアプリアイコンの列数.
     */
    ALLAPPS_GRID_NUM_X_CELLS,

    /**
     * AppDrawer アプリ1ページに表示するアプリアイコンの行数.
     */
    ALLAPPS_GRID_NUM_Y_CELLS,

    /**
     * AppDrawer ウィジェット1ページに表示するウィジェットの列数.
     */
    ALLAPPS_GRID_WIDGET_NUM_X_CELLS,

    /**
     * AppDrawer ウィジェット1ページに表示するウィジェットの行数.
     */
    ALLAPPS_GRID_WIDGET_NUM_Y_CELLS,

    /**
     * カスタムグリッド機能が有効かどうか.
     */
    ALLAPPS_IS_CUSTOM_GRID,

    /**
     * AppDrawerにて選択されているアプリの整列時の基準.
     */
    ALLAPPS_SORT_BY,

    /**
     * AppDrawer 縦方向に整列するときに選択されていたソートタイプ.
     */
    ALLAPPS_SORT_BY_VERTICAL,

    /**
     * AppDrawer 縦方向に整列する際に選択された順番付きのタイプ.
     */
    ALLAPPS_SORT_BY_VERTICAL_WITH_ORDER,

    /**
     * Stored as delete_external_cache_directory_for_security. The enum attaches no type, default
     * or store to any key; callers decide those.
     */
    DELETE_EXTERNAL_CACHE_DIRECTORY_FOR_SECURITY,

    /**
     * ワークスペースの画面切り替えエフェクト
     */
    DESKTOP_TRANSITION_EFFECT,

    /**
     * DESKTOP_GRID_NUM_X_CELLS yields desktop_grid_num_x_cells. Since the enum holds no type
     * information, nothing here stops one key from being read as an int in one place and a boolean
     * in another; keep each key's type consistent wherever it is used.
     */
    DESKTOP_GRID_NUM_X_CELLS,

    /**
     * CellLayout(ワークスペース）の縦に表示するアイコンの数.
     */
    DESKTOP_GRID_NUM_Y_CELLS,

    /**
     * Yields desktop_home_panel_index; like the grid keys above, the shared desktop_ prefix is
     * only text inside each string and links no entries together.
     */
    DESKTOP_HOME_PANEL_INDEX,

    /**
     * フローティングヘルプのアイコン表示 x 座標.
     */
    FLOATING_HELP_VIEW_X,

    /**
     * フローティングヘルプのアイコン表示 y 座標.
     */
    FLOATING_HELP_VIEW_Y,

    /**
     * フローティングアイコンタイプ.
     */
    FLOATING_ICON_TYPE,

    /**
     * These three share the one_touch_dial_widget_ prefix only by name. The _int suffix is just
     * part of the stored string one_touch_dial_widget_contents_type_int and does not make the enum
     * enforce an int.
     */
    ONE_TOUCH_DIAL_WIDGET_CONTENTS_TYPE_INT,
    ONE_TOUCH_DIAL_WIDGET_NEED_TO_HIDE_CONTACTS_INFO,
    ONE_TOUCH_DIAL_WIDGET_CONTACTS_REGISTERED_NUMBER,

    /**
     * ステータスバーの表示/非表示.
     */
    WORKSPACE_DISPLAY_OPTION_STATUSBAR,

    /**
     * ステータスバーの透過設定.
     */
    WORKSPACE_DISPLAY_OPTION_STATUSBAR_TRANSPARENCY,

    /**
     * インジケータの表示/非表示.
     */
    WORKSPACE_DISPLAY_OPTION_INDICATOR,

    /**
     * ドック/タブの表示/非表示.
     */
    WORKSPACE_DISPLAY_OPTION_DOCK,

    /**
     * ラベルの表示/非表示.
     */
    WORKSPACE_DISPLAY_OPTION_LABEL,

    /**
     * ワークスペースロックの設定
     */
    WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE,

    /**
     * Yields workspace_display_option_display_mode, one of several separate
     * workspace_display_option_ keys; each is read and written independently.
     */
    WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE,

    WORKSPACE_DISPLAY_OPTION_ICONSTYLE,

    /**
     * ホーム画面 ラベルの色設定
     */
    WORKSPACE_DISPLAY_OPTION_LABEL_COLOR,

    /**
     * ホーム画面 ラベルの影の設定
     */
    WORKSPACE_DISPLAY_OPTION_LABEL_SHADOW,

    /**
     * homemenu_effect_on_off and touch_effect_type on the next line are unrelated strings despite
     * sitting together; position in the enum has no effect on either key.
     */
    HOMEMENU_EFFECT_ON_OFF,
    TOUCH_EFFECT_TYPE,

    /**
     * ホーム画面スクロールの「１周スクロール」のON/OFF
     */
    WORKSPACE_DISPLAY_OPTION_CYCLE,

    /**
     * アプリドロワーの壁紙の透過度.
     */
    APPDRAWER_TRANSPARANCY,

    APPDRAWER_DEFAULT_STATE,

    /**
     * Yields current_locale. This key's string is itself computed with Locale.JAPAN, not with the
     * locale it may hold, so it stays the same when the device locale changes.
     */
    CURRENT_LOCALE,

    /**
     * ジェスチャーの有効
     */
    GESTURE_ENABLED,

    /**
     * 各ジェスチャーが有効かどうか
     */
    GESTURE_HOME_KEY_ENABLED,
    /**
     * Each gesture has an _ENABLED constant here and a matching _ACTION constant below, for
     * example gesture_up_glide_enabled and gesture_up_glide_action; nothing in the enum pairs
     * them, so each must be handled by name.
     */
    GESTURE_UP_GLIDE_ENABLED,
    GESTURE_DOWN_GLIDE_ENABLED,
    GESTURE_DOUBLE_TOUCH_ENABLED,
    GESTURE_TWO_FINGER_UP_GLIDE_ENABLED,
    GESTURE_TWO_FINGER_DOWN_GLIDE_ENABLED,
    /**
     * The stored string follows the spelling exactly: gestrue_two_finger_horizontal_glide_enabled.
     * Changing the spelling would change the key and stop it matching values already saved.
     */
    GESTRUE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED,
    GESTURE_LONG_PRESSED_MENU_KEY_ENABLED,

    /**
     * 各ジェスチャーに対する動作
     */
    GESTURE_HOME_KEY_ACTION,
    GESTURE_UP_GLIDE_ACTION,
    GESTURE_DOWN_GLIDE_ACTION,
    GESTURE_DOUBLE_TOUCH_ACTION,
    GESTURE_TWO_FINGER_UP_GLIDE_ACTION,
    GESTURE_TWO_FINGER_DOWN_GLIDE_ACTION,
    /**
     * Likewise stored as gestrue_two_finger_horizontal_glide_action; the action key keeps the same
     * spelling as its enabled counterpart above.
     */
    GESTRUE_TWO_FINGER_HORIZONTAL_GLIDE_ACTION,
    GESTURE_LONG_PRESSED_MENU_KEY_ACTION,

    /**
     * インストールバージョン
     */
    INSTALL_VERSION,

    IS_CONFIRMED_COPY_SCREEN_DIALOG,

    /**
     * Stored as favorite_app_inital_filled, spelled exactly as the name; the next constant follows
     * the same pattern with floating_app_inital_filled.
     */
    FAVORITE_APP_INITAL_FILLED,

    FLOATING_APP_INITAL_FILLED,

    FENREVIO_APPLY_METHOD,

    ICON_COPTYRIGHT_LIST_DESCRIPTION_SHOWN,

    /**
     * 壁紙ギャラリーの複数背景の利用開始はじめてのメッセージ表示
     */
    WALLPAPER_BROWSE_MULTI_BG_POPUP_SHOWN,

    /**
     * 壁紙ギャラリーの、履歴のメッセージ表示
     */
    WALLPAPER_BROWSE_HISTORY_POPUP_SHOWN,

    /**
     * Folder作成を促すメッセージを表示するまでのカウント値
     */
    DESKTOP_FOLDER_CREATE_COUNT,

    IGNORE_DESKTOP_FOLDER_CREATE_POPUP,

    FREE_COPYRIGHT_THEME,

    IS_DOWNLOADED_THEME,

    /**
     * 週間バズワードの最終表示時刻
     */
    LAST_SHOW_TIME_WEEKLY_BUZZ_WORD,

    /**
     * The settings_prefs_ part is only text within each key, e.g.
     * settings_prefs_keep_process_on_background; the enum carries no separate file or namespace
     * for these entries.
     */
    SETTINGS_PREFS_KEEP_PROCESS_ON_BACKGROUND,
    SETTINGS_PREFS_ICON_SIZE_OPTIMIZATION,
    SETTINGS_PREFS_IS_CONFIRMED_NOTIFICATION_SETTING_DIALOG,
    NOTIMSG_DONTSHOW_PREFS_PRIVACY_ON_UPLOAD,
    NOTIMSG_DONTSHOW_PREFS_LOCK_SCREEN,
    /**
     * install_referrer, is_sended_referrer and is_applied_referrer are three independent keys; the
     * enum does not order or link the steps their names suggest.
     */
    INSTALL_REFERRER,
    IS_SENDED_REFERRER,
    IS_APPLIED_REFERRER,
    IS_NEEDED_DEFAULT_HOME_SETTING_DIALOG_IN_HOME,
    IS_ENABLED_APPPREFERENCE,
    APPPREFERENCE_LOCALE,
    APPPREFERENCE_LAST_UPDATE_TIME,
    IS_ENABLED_OBVATOR_RESULT_DIALOG,
    STATS_POLICY_LAST_UPDATE_TIME,
    STATS_LAST_POST_TIME,
    STATS_POST_INTERVAL,
    STATS_LAUNCHER_COUNT_UNIQUE_PERIOD,
    IS_SET_APPPREFERENCE,
    COACHMARK_RECOMMANDED_ICON_HINT,
    LAST_UPDATE_A_COOKIE,

    /**
     * launcher_update_check_start_time and launcher_update_check_end_time are separate strings.
     * Nothing here keeps one value before the other; any such rule belongs to the code that writes
     * them.
     */
    LAUNCHER_UPDATE_FUNCTION_STATUS,
    LAUNCHER_UPDATE_CHECK_START_TIME,
    LAUNCHER_UPDATE_CHECK_END_TIME,

    /**
     * 次回ランチャーアップデートチェックまでの間隔 (Day)
     */
    LAUNCHER_UPDATE_NEXT_CHECK_INTERVAL_DAY,

    /**
     * 強制アップデートフラグ
     */
    LAUNCHER_UPDATE_FORCIBLY,

    /**
     * アップデートポリシーを前回チェックした時刻
     */
    LAUNCHER_UPDATE_LAST_CHECK_POLICY_TIME,

    /**
     * アップデートポップアップの前回表示時刻
     */
    LAUNCHER_UPDATE_LAST_SHOWN_POPUP_TIME,

    /**
     * アップデートポリシーチェックを行う間隔(Day)
     */
    LAUNCHER_UPDATE_POLICY_CHECK_INTERVAL_FOR_DAY,

    /**
     * Yields launcherver_prefs_cur_vercode. It and launcherver_prefs_prev_vercode on the next line
     * are distinct keys, and the enum copies no value from one to the other.
     */
    LAUNCHERVER_PREFS_CUR_VERCODE,
    LAUNCHERVER_PREFS_PREV_VERCODE,
    LAUNCHERVER_PREFS_IS_FIRST_INSTALLED,
    MOVE_BACKUP_FENREVIO_TO_INTERNAL_FOR_SECURITY,
    MOVE_FENREVIO_TO_INTERNAL_FOR_SECURITY,
    NEED_TO_CONVERT_TO_YJAPP,
    NEED_TO_CONVERT_TO_DRAWER,
    SEARCH_BROWSER_SETTING,
    SELECTED_BROWSER_BY_USER,
    GL_EFFECT_TOGGLE,
    CURRENT_GL_EFFECT,
    INFOBGADGE_GLOBAL_ENABLE_STATE,
    INFOBGADGE_STATE_ENABLE_WEEKLY_BUZZ_WORD,
    INFOBADGE_GMAIL_SELECTED_ACCOUNT,
    APPWIDGET_USER_ROLE,
    /**
     * Two constants share this line, yet each still gets its own entry and string:
     * pull_service_notice_badge_show and pull_service_notice_last_pulling_try_time. The latter
     * differs from pullnoti_last_pulling_try_time on the next line.
     */
    PULL_SERVICE_NOTICE_BADGE_SHOW, PULL_SERVICE_NOTICE_LAST_PULLING_TRY_TIME,
    PULLNOTI_LAST_PULLING_TRY_TIME,
    PULLNOTI_RECENT_NOTI_TIME_CREATED,
    PULLNOTI_IS_HOMEPACKBUZZ_ENTERED,
    PULLNOTI_FIRST_INSTALLED_TIME,
    PULLNOTI_IS_HELP_PAGE_ENTERED,
    PULLNOTI_LAST_FENREVIO_DOWNLOADED_TIME,
    PULLNOTI_LAST_FENREVIO_ID,
    PULLNOTI_SCREEN_SHOT_URLS,
    PULLNOTI_LAST_SHARED_PACKAGE,
    IS_ENTERED_HOMEPACKBUZZ,

    /**
     * 壁紙検索の履歴記録を行うかどうか
     */
    WALLPAPER_SEARCH_HISTORY_ENABLED,
    /**
     * Yields show_backup_data_transfer_request_dialog. The shown_permission_ keys that follow are
     * each a separate key.
     */
    SHOW_BACKUP_DATA_TRANSFER_REQUEST_DIALOG,
    SHOWN_PERMISSION_PHONE_CALL,
    SHOWN_PERMISSION_MEDIA_IMAGES,
    SHOWN_PERMISSION_BADGE,
    SHOWN_PERMISSION_ONE_TOUCH_DIAL,
    SHOWN_PERMISSION_POST_NOTIFICATION,

    /**
     * リストア機能の説明ダイアログを既に表示したかどうか
     */
    IS_CONFIRMED_SHOW_RESTORING_DIALOG,

    IS_ENTERED_BADGE_STYLE,
    IS_ENTERED_TOUCH_EFFECT,

    /**
     * AppWigetViewを定期的にupdateする, AppWidget名.
     */
    APPWIDGETHOST_OPTION_SS_UPDATEVIEW,

    /**
     * AppWigetViewをupdateする間隔.
     */
    APPWIDGETHOST_SS_INTERVAL,

    SKIP_INSTALL_WIZARD,

    /**
     * レビュー依頼ポップアップを既に表示したかどうか
     */
    WAS_SHOWN_REVIEW_DIALOG,

    /**
     * ダイアログ表示を可能にする時刻
     */
    DIALOG_NEXT_SHOW_TIME,

    /**
     * AppWidget のバッテリー状況を保持するプリファレンス。
     */
    APPWIDGET_BATTERY_LEVEL,

    /**
     * スマートセンサデータを前回送信した時刻.
     */
    SMART_SENSOR_LAST_SEND_TIME,
    FIRST_HOMESCREEN_SHOWN_TIME,

    /**
     * デフォルトホーム設定コーチマークを最後に表示した時刻.
     */
    LAST_DEFAULT_HOME_SETTING_COACHMARK_SHOWN_TIME,

    /**
     * サービス地域を前回取得した時刻.
     */
    SERVICE_REGION_LAST_RECEVIED_TIME,

    /**
     * touch effect の利用期間を保持する.
     */
    MAINTAIN_PERIOD_OF_TOUCH_EFFECT,

    /**
     * おすすめアイコンのNew表示.
     */
    NEW_FEATURE_MARK_RECOMMANDED_ICON,

    /**
     * アイコンチェンジのNew表示.
     */
    NEW_FEATURE_MARK_ICON_CHANGE,

    /**
     * アイコンバッジのデザイン機能利用期間を保持する.
     */
    MAINTAIN_PERIOD_OF_BADGE_STYLE,

    SEND_MAINTAIN_VALUE_LASTTIME,

    /**
     * ランチャーがインストールされた時刻.
     */
    LAUNCHER_INSTALLED_TIME,

    /**
     * 複数壁紙機能利用期間を保持する.
     */
    MAINTAIN_PERIOD_OF_MULTI_BG_MODE,

    /**
     * アプリの起動回数の総数、統計用.
     */
    TOTAL_APP_LAUNCH_COUNT,

    /**
     * Home画面からのアプリ起動回数、統計用.
     */
    APP_LAUNCH_COUNT_FROM_HOMESCREEN,

    /**
     * アプリドロワーからの起動回数、統計用.
     */
    APP_LAUNCH_COUNT_FROM_ALLAPPS,

    /**
     * フローティングランチャーからの起動回数、統計用.
     */
    APP_LAUNCH_COUNT_FROM_FAVORITE_APPS,

    /**
     * クイックアクセスからの起動回数、統計用.
     */
    APP_LAUNCH_COUNT_FROM_QUICK_ACCESS,

    /**
     * アプリ起動回数を最後に送信した日時
     */
    APP_LAUNCH_COUNT_LAST_POST_TIME,

    /**
     * These five keys sit together without doc comments; their strings are simply the lowercased
     * names, e.g. should_show_weekly_buzz_word_module.
     */
    IS_NOTIFICATION_CHANGED,
    SHOULD_SHOW_NOTIFICATION_CONFIRM_DIALOG,
    SHOULD_SHOW_SERVICE_NOTICE_NOTIFICATION,
    SHOULD_SHOW_WEEKLY_BUZZ_WORD_MODULE,
    WSEDIT_LAST_ICONSTYLELIST_UPDATED_TIME,

    /**
     * アイコンスタイル一括適用のモードを保持
     */
    IS_APPLY_ALL_ICON_STYLE, SHOW_FENREVIO_DOWNLOAD_OPTION,
    SETTING_RECOMMEND_THEME,
    /**
     * Yields app_drawer_current_scroll_type, with an underscore after app, so it does not share
     * the appdrawer_ prefix of APPDRAWER_TRANSPARANCY.
     */
    APP_DRAWER_CURRENT_SCROLL_TYPE,

    /**
     * 新着アプリのバケット ID
     */
    INITIAL_APP_IMPORTING_BUCKET_ID,

    /**
     * アプリドロワーのスクロール設定のバケット ID
     */
    INITIAL_APP_DRAWER_SCROLL_BUCKET_ID,

    /**
     * ブラウザサジェストのバケット ID
     */
    YAHOO_BROWSER_SUGGESTION_BUCKET_ID,

    /**
     * デフォルト設定チュートリアル(OS10)のバケットID
     */
    TUTORIAL_DEFAULT_SETTING_OS10_BUCKET_ID,

    IS_MARK_NEW_FEATURE_APP_PLACEMENT,
    IS_SHOWN_IMPORT_OTHER_LAUNCHER_ITEM_DIALOG,
    SEARCH_COUNT,
    LAST_CLIPPED_TEXT,
    OLD_CLIPPED_TEXT,
    LAST_CLIPPED_TIME,

    /**
     * ALL_APPS_GRID_COLUMN keeps its underscore, so its key all_apps_grid_column is unrelated to
     * the allapps_grid_ keys near the top; lowercasing never adds or removes underscores.
     */
    ALL_APPS_GRID_COLUMN,

    /**
     * adjustのcallbackParameter, partnerParameter を保持する
     */
    ADJUST_ATTRIBUTION_PARAMS,

    SWITCH_THEME_REFERRAL_INVOKING_TIME,

    /**
     * リファラルダイアログ表示を抑制するかどうか
     */
    SUPPRESS_REFERRAL_DIALOG,

    GALLERY_FLOATING_LINK,

    /**
     * リモートコンフィグの最終取得時のデータを保存する
     */
    LAST_REMOTE_CONFIGURATION_CONTENT,

    /**
     * リモートコンフィグの最終取得日時を保存する
     */
    LAST_REMOTE_CONFIGURATION_UPDATED,

    /**
     * テーマビルダーのプレビュー編集画面オンボーディングを表示済みかどうか
     */
    ALREADY_SHOW_THEME_BUILDER_PREVIEW_ONBOARDING,

    /**
     * テーマビルダーのアイコン設定画面オンボーディングを表示済みかどうか
     */
    ALREADY_SHOW_THEME_BUILDER_ICON_CUSTOMIZE_ONBOARDING,

    /**
     * 既に表示されたお知らせ番号
     */
    ALREADY_SHOW_NOTIFICATION_IDS,

    /**
     * アプリ一覧紹介画面ダイアログを表示する設定
     */
    IS_SHOW_INTRODUCE_APP_DRAWER,

    /**
     * 既に表示されたアプリ一覧紹介画面ダイアログ
     */
    ALREADY_SHOW_INTRODUCE_APP_DRAWER,

    /**
     * チュートリアルを完了したかどうか
     */
    HAS_ALREADY_FINISHED_TUTORIAL,

    /**
     * 初回インストールユーザーにて、A/Bテストの取得が実施済みかどうか
     */
    HAS_ALREADY_LOADED_AB_TEST_FOR_FIRST_INSTAL_USER,

    /**
     * デフォルトホーム設定期間中かどうか
     */
    IN_DEFAULT_SETTING_PERIOD,

    /**
     * ランチャーを初めて使う人用ポップアップを表示すべきかどうか
     */
    SHOULD_SHOW_BEGINNER_POPUP,

    /**
     * ギャラリーアプリポップアップを表示すべきかどうか
     */
    SHOULD_SHOW_GALLERY_POPUP,

    /**
     * バックアップ通知のログを送信するかどうか
     */
    SHOULD_PUSH_BACKUP_NOTIFICATION_IMP_LOG,

    /**
     * ユーザーがクイックツール有効化しているかどうか
     */
    QUICK_TOOL_ENABLE,

    /**
     * クイックツールの設定デザイン
     */
    QUICK_TOOL_DESIGN,

    /**
     * 検索widgetのNewバッジを表示すべきかどうか
     */
    SHOULD_SHOW_SEARCH_WIDGET_BADGE,

    HAS_NEW_STATUS_FOR_SEARCH_BADGE,

    /**
     * クイックツールの設定案内ダイアログを表示すべきかどうか
     */
    SHOULD_SHOW_QUICK_TOOL_DIALOG,

    /**
     * 既定ホームを設定済みかどうか
     */
    HAS_ALREADY_SET_DEFAULT,

    /**
     * ロック画面から操作されているか
     */
    IS_LOCKSCREEN_PROHIBITED_FOR_LOG,

    /**
     * 既定ホーム提案ダイアログの表示を監視中かどうか
     */
    UNDER_MONITORING_DEFAULT_SUGGESTION,

    /**
     * 既定ホーム提案のコンバージョンログ送信用の値
     */
    DEFAULT_SUGGESTION_CONVERSION_LOG_VALUE,

    /**
     * デフォルトホーム設定に遷移した経由元
     */
    DEFAULT_SETTING_OPENED_FROM,

    /**
     * 更新通知のバージョンを保持
     */
    UPDATE_NOTIFICATION_VERSION,

    /**
     * 通知日時
     */
    LAST_NOTIFIED_NOTIFICATION_TIME,

    SEARCH_GUIDE_SCROLL_POSITION,

    /**
     * Each constant in this run becomes its own lowercased key, e.g. MFN_5258 gives mfn_5258 and
     * MF_2569 gives mf_2569. Digits and underscores pass through lowercasing unchanged, and
     * because MF_ and MFN_ differ in letters, their strings never collide even if the digits
     * match.
     */
    MFN_5258,
    MFN_14918,
    MFN_17118,
    MFN_25216,
    MFN_29981,
    MFN_17507,
    MF_2569,
    MFN_2660,
    MFN_3224,
    MFN_3365,
    MFN_3634,
    MFN_4100,
    MFN_9713,
    MF_2006,
    MF_2105,
    MF_2248,
    MF_2251,
    MF_2272,
    MF_2134,
    MF_2043,
    MFN_2086,
    MF_2090,
    MF_2273,
    MF_2522,
    MFN_2789,
    MFN_3119,
    MFN_4440,
    MFN_4527,
    MFN_3652,
    MFN_8576,
    MFN_14642,

    /**
     * シェア完了トーストを表示するかどうか
     */
    WILL_SHOW_SHARE_COMPLETE_TOAST,

    /**
     * シェアスキップの確認ポップアップを表示しないかどうか
     */
    NO_SHOW_SHARE_SKIP_DIALOG,

    /**
     * kani_update_last_time is taken verbatim from the name; no part of the name is expanded or
     * changed.
     */
    KANI_UPDATE_LAST_TIME,

    IS_SHOWN_ATTRACTION_DIALOG,

    BE_SHARED_FENREVIO,

    IMPROVE_DOWNLOAD_DIALOG_FROM_FAKE_ICON,

    SKIP_INSTALLATION_TUTORIAL_BUCKET_ID,

    /**
     * チュートリアルのテーマ一覧のバケットIDを保持
     */
    TUTORIAL_THEME_LIST_BUCKET_ID,

    SHOW_NEW_BUZZ_MENU,

    /**
     * mfn_2063 and mfn_3690 two lines below are further keys of the same form as the run above;
     * they stay distinct from the mf_ keys.
     */
    MFN_2063,

    MFN_3690,

    /**
     * 顔アイコン案内用バケット
     */
    BADGE_FACE_ICON_SHOPPING_APP_BUCKET_ID,

    MF_2080,
    MFN_2381,

    /**
     * Yields clear_last_chosen. The enum has no removal logic, so this is only a key name like the
     * others.
     */
    CLEAR_LAST_CHOSEN,

    /**
     * フローティングヘルプのアニメーションを表示したかどうかの判定
     */
    IS_FLOATING_HELP_ANIMATED,

    /**
     * シェアのアップデートを最後に表示した時刻を保持する
     */
    SHARE_UPDATE_LAST_SHOWN_TIME,

    /**
     * シェアポップアップの表示回数を保持する
     */
    SHARE_POPUP_SHOWN_COUNT,

    /**
     * ランチャーのユーザー種別
     */
    LAUNCHER_USER_KIND,

    /**
     * 既定ホーム設定に関するダイアログを表示するbucketID
     */
    DEFAULT_HOME_SETTING_DIALOG_BUCKET_ID,

    /**
     * 利用アプリを導入したアイコンを表示済かどうかの判定
     */
    IS_ADDED_USED_APP_IMPORT_INFOICON,

    IS_CONFIRMED_SHOW_DISPLAY_DIALOG,

    /**
     * HomeActivity のイベントを最後に送信した時刻
     */
    LAST_USAGE_HOMEACTIVITY_EVENT_SENDED_TIME,

    /**
     * 雪エフェクトのON/OFF
     */
    SNOW_TOGGLE,

    /**
     * チュートリアルのバケットID
     */
    TUTORIAL_BUCKET_ID,
    /**
     * tutorial_bucket_id above and these four constants are independent strings; the _bucket_id
     * suffix gives no shared behaviour.
     */
    SHOW_TUTORIAL_GESTURE,
    SHOW_ANIMATION_ADD_APP_BUTTON,
    SAVE_TO_MEMORY_SETTING_BUCKET_ID,
    SHOWS_KEEP_ICON_POSITION,

    SETTINGS_PREFS_BLUR_ENABLED,
    YJ_APP_NEW_FLOW,

    /**
     * 新検索画面の表示フラグ
     */
    SHOW_SEARCH_SCREEN_NEW_LAYOUT,

    /**
     * gl_last_update_time shares only a gl_ prefix with gl_effect_toggle and current_gl_effect;
     * each is a separate entry.
     */
    GL_LAST_UPDATE_TIME,
    SWITCH_APPLICATION_LIST_HORIZONTAL_SCROLLING,
    SWITCH_APPLICATION_LIST_VERTICAL_SCROLLING,
    SHOW_INTRO_POPUP_NEW_APP_DRAWER,

    /**
     * 機能紹介表示済みキー
     */
    WAS_SHOWN_FEATURE_MEMORY_CLEANER,
    /**
     * was_shown_feature_touch_effect and the two keys after it follow the was_shown_feature_
     * pattern of the constant above, but each one must still be declared on its own.
     */
    WAS_SHOWN_FEATURE_TOUCH_EFFECT,
    WAS_SHOWN_FEATURE_BADGE_DESIGN,
    WAS_SHOWN_FEATURE_RECOMMEND_WALLPAPER,

    DEFAULT_THEME_SKIP_BUCKET_ID,

    /**
     * アプリドロワーのバケットID
     */
    APP_DRAWER_BUCKET_ID,

    /**
     * ポップアップアプリメニューに New サインを表示するかどうか
     */
    IS_MARK_NEW_ON_POPUP_APP_MENUS,

    OPTIMIZE_UI_BUCKET_ID,

    /**
     * アプリの起動を促すダイアログのバケットID
     */
    LAUNCH_APP_DIALOG_BUCKET_ID,

    /**
     * 横スクロールのイントロポップアップを表示済みかどうか
     */
    IS_SHOWED_POPUP_INTRO_HORIZONTAL_SCROLL,

    /**
     * テーマ選択UIのバケットID
     */
    SELECTION_THEME_UI_BUCKET_ID,

    /**
     * 初めてテーマ選択したときのバケットID
     */
    FIRST_TIME_SELECTION_THEME_BUCKET_ID,

    /**
     * マイ壁紙アイテム削除の確認ダイアログを表示するかどうか
     */
    SHOW_CONFIRM_DIALOG_REMOVE_MY_WALLPAPER_ITEM,

    /**
     * フォルダ壁紙削除の確認ダイアログを表示するかどうか
     */
    SHOW_CONFIRM_DIALOG_REMOVE_FOLDER_WALLPAPER,
    /**
     * Yields app_web_search_bar_bucket_id, one more of the many _bucket_id keys. Each is an
     * independent string with no shared lookup.
     */
    APP_WEB_SEARCH_BAR_BUCKET_ID,

    /**
     * Adjust のイベントを送信済みかどうか
     */
    ALREADY_SEND_ADJUST_ON_CREATE_EVENT,
    /**
     * already_send_adjust_on_resume_event is its own key, separate from the on-create one above
     * it, and is not set or cleared with it by the enum.
     */
    ALREADY_SEND_ADJUST_ON_RESUME_EVENT,

    /**
     * ホーム画面上部の検索窓の表示・非表示フラグ
     */
    SHOW_HOME_SEARCH_PANEL,

    /**
     * 初心者向けフローティングメニューのバケットID
     */
    BEGINNER_FLOATING_MENU_BUCKET_ID,
    TUTORIAL_SETTING_BUCKET_ID,
    INTRO_APP_BUCKET_ID,

    /**
     * アプリドロワー フェーズ2のバケットID
     */
    APP_DRAWER_PHASE_2_BUCKET_ID,

    /**
     * 検索ウィジェット追加ダイアログのバケットID
     */
    SEARCH_WIDGET_DIALOG_BUCKET_ID,

    /**
     * 検索モードのバケットID
     */
    SEARCH_MODE_BUCKET_ID,

    /**
     * アプリドロワーのページ循環が有効かどうか
     */
    APPDRAWER_PAGE_CYCLE_ENABLE,

    /**
     * 縦スクロールのイントロポップアップを表示済みかどうか
     */
    IS_SHOWED_POPUP_INTRO_VERTICAL_SCROLL,
    MAINTAIN_PERIOD_OF_FLOATING_LAUNCHER,
    FLOATING_CURRENT_THEME,
    FLOATING_CURRENT_THEME_VERSION,
    FLOATING_ANCHOR_FIRST_VIEW_ANGLE,
    FLOATING_ANCHOR_VIEW_X,
    FLOATING_ANCHOR_VIEW_Y,
    WILL_SHOW_FLOATING,
    /**
     * Yields the bare key always_show. Sitting among the floating_ keys adds no prefix, because
     * value depends on the name alone.
     */
    ALWAYS_SHOW,
    SHOW_FLOATING_ALERTS,
    LAST_MEMORY_CHECK_TIME,
    LAUNCH_APPLICATION_DIALOG_BUCKET_ID,

    /**
     * アプリドロワーのイベントを最後に送信した時刻.
     */
    LAST_USAGE_APPLICATION_EVENT_SENDED_TIME,

    /**
     * QuickAccessのイベントを最後に送信した時刻
     */
    LAST_USAGE_QUICK_ACCESS_EVENT_SENDED_TIME,

    /**
     * Yields home_screen_panel_off_when_cycle_off; it is not tied to
     * workspace_display_option_cycle except by the code that reads both.
     */
    HOME_SCREEN_PANEL_OFF_WHEN_CYCLE_OFF,

    /**
     * オンボーディングのバケットID
     */
    ONBOARDING_BUCKET_ID,

    /**
     * インストールウィザードのバケットID
     */
    INSTALL_WIZARD_BUCKET_ID,

    /**
     * switch_application_list_vertical_horizontal_scrolling is a key apart from the horizontal and
     * vertical ones declared earlier; no value is shared or derived between them here.
     */
    SWITCH_APPLICATION_LIST_VERTICAL_HORIZONTAL_SCROLLING,

    /**
     * ホーム設定のダイアログ制御のバケットID
     */
    HOME_SETTING_BUCKET_ID,

    /**
     * Yields gtm_last_sended_beacon_event; gtm is kept lowercase as is and not expanded.
     */
    GTM_LAST_SENDED_BEACON_EVENT,
    IS_AVAILABLE_SHOW_USER_GUIDE_DIALOG,
    IS_AVAILABLE_SHOW_ICON_CHANGE_DIALOG,

    /**
     * 既定ホーム設定のダイアログ制御のバケットID
     */
    HOME_SETTING_2_BUCKET_ID,

    /**
     * ホームメニューのバケットIDを保持
     */
    HOME_MENU_BUCKET_ID,

    /**
     * Optimize バルーンを表示するかどうか
     */
    SHOW_SHOW_OPTIMIZE_BALLOON,

    /**
     * target 30 移行時に保存されたバックアップの移動が必要かどうか
     */
    MOVE_BACKUP_FENREVIO_FOR_TARGET_30,

    /**
     * テーマキャンペーンダイアログを既に表示しているかどうか
     */
    ALREADY_SHOWN_THEME_CAMPAIGN_DIALOG_202008,
    FIRST_TIME_DRAW_FOCUS_HOME_PACK_GALLERY_ICON,
    ENTERED_FLOATING_ICON,

    /**
     * 自動最適化向けに既定ホーム提案ダイアログの表示を監視中かどうか
     */
    UNDER_MONITORING_DEFAULT_SUGGESTION_FOR_AUTO_OPTIMIZE,

    /**
     * These keys share the coachmark_ prefix with COACHMARK_RECOMMANDED_ICON_HINT higher up only
     * in their strings. The enum gives no lookup by prefix, so code that needs all of them must
     * name each constant.
     */
    COACHMARK_HOMEMENU_INTRODUCE_STATUS,
    COACHMARK_FLOATING_LAUNCHER_PASSED,
    COACHMARK_APPDRAWER_PASSED,
    /**
     * Yields tutorial_theme_tab_pattern. Constants after it end with a semicolon, which closes the
     * entry list before the value property is declared.
     */
    TUTORIAL_THEME_TAB_PATTERN,

    /**
     * フローティングヘルプが削除されたかどうか
     */
    IS_REMOVED_FLOATING_HELP,

    /**
     * Optimize通知を最終表示した日付
     */
    LAST_OPTIMIZE_NOTIFICATION_TIME,

    /**
     * 自動最適化向けの既定ホーム提案の監視の経由元
     */
    UNDER_MONITORING_DEFAULT_SUGGESTION_FOR_AUTO_OPTIMIZE_FROM,

    /**
     * インタースティシャル広告の表示を試行した回数
     */
    INTERSTITIAL_AD_CHALLENGE_COUNT,

    /**
     * 高負荷時のアクション
     */
    HIGH_MEMORY_ACTION_TYPE,

    /**
     * 負荷率一時表示フラグ
     */
    SHOW_TEMPORARY_MEMORY_BADGE,

    /**
     * メモリ最適化画面を開いた
     */
    OPENED_MEMORY_OPTIMIZATION,

    /**
     * バックアップ権限のリクエスト済みフラグ
     */
    SHOWN_PERMISSION_BACKUP,

    /**
     * 検索バーバルーンを表示済みかどうか
     */
    SHOW_SEARCH_GUIDE_BALLOON,

    /**
     * 検索画面キセカエダイアログ で[今後表示しない]がチェック済みかどうか
     */
    SEARCH_KISEKAE_DIALOG_NO_SHOW_AGAIN;

    /** 保存に使うキー文字列 (name の小文字) */
    val value: String = name.lowercase(Locale.JAPAN)
}
