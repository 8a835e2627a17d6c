/*
 * Maps a service notice's type string to the title, message and icon its notification uses.
 * `fromTypeString` turns an incoming string into an entry, falling back to `OTHER`, and
 * `canNotify` tells whether that entry has text to show. Of the fourteen entries, `ALERT` and
 * `OTHER` have no strings, so only the other twelve can produce a notification. `ALERT` and the
 * `ALERT_` entries use the warning icon, and the rest use the info icon.
 */
package jp.co.weltalin.android.kisekae.notification.servicenotice

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.quabevik.aqua.launcher.buzzhome.R

enum class ServiceNoticeNotificationType(
    val id: String,
    @StringRes val titleRes: Int,
    @StringRes val messageRes: Int,
    @DrawableRes val iconRes: Int
) {
    NOTICE(
        "notice",
        R.string.service_notice_notification_notice_title,
        R.string.service_notice_notification_notice_message,
        R.drawable.ic_info
    ),  // お知らせ
    NOTICE_THEME(
        "notice_theme",
        R.string.service_notice_notification_notice_theme_title,
        R.string.service_notice_notification_notice_theme_message,
        R.drawable.ic_info
    ),  // きせかえに関するお知らせ
    NOTICE_THEME_ROUNDUP(
        "notice_theme_roundup",
        R.string.service_notice_notification_notice_theme_roundup_title,
        R.string.service_notice_notification_notice_theme_roundup_message,
        R.drawable.ic_info
    ),
    /**
     * The id ends in "_fw" rather than following the entry name, so senders must use that exact
     * string.
     */
    NOTICE_THEME_ROUNDUP_FIREWORK(
        "notice_theme_roundup_fw",
        R.string.service_notice_notification_notice_theme_roundup_fw_title,
        R.string.service_notice_notification_notice_theme_roundup_fw_message,
        R.drawable.ic_info
    ),
    /**
     * Likewise ends in "_ss"; a string built from the entry name would resolve to `OTHER`.
     */
    NOTICE_THEME_ROUNDUP_SUNSET(
        "notice_theme_roundup_ss",
        R.string.service_notice_notification_notice_theme_roundup_ss_title,
        R.string.service_notice_notification_notice_theme_roundup_ss_message,
        R.drawable.ic_info
    ),
    NOTICE_FEATURE(
        "notice_feature",
        R.string.service_notice_notification_notice_feature_title,
        R.string.service_notice_notification_notice_feature_message,
        R.drawable.ic_info
    ),  // 機能に関するお知らせ
    NOTICE_FEATURE_ROUNDUP(
        "notice_feature_roundup",
        R.string.service_notice_notification_notice_feature_roundup_title,
        R.string.service_notice_notification_notice_feature_roundup_message,
        R.drawable.ic_info
    ),
    NOTICE_EVENT(
        "notice_event",
        R.string.service_notice_notification_notice_event_title,
        R.string.service_notice_notification_notice_event_message,
        R.drawable.ic_info
    ),
    NOTICE_EVENT_END(
        "notice_event_end",
        R.string.service_notice_notification_notice_event_end_title,
        R.string.service_notice_notification_notice_event_end_message,
        R.drawable.ic_info
    ),  // イベント終了
    ALERT_MAINTENANCE(
        "alert_maintenance",
        R.string.service_notice_notification_alert_maintenance_title,
        R.string.service_notice_notification_alert_maintenance_message,
        R.drawable.ic_warning
    ), // 緊急のお知らせ（メンテナンス）
    ALERT_PROBLEM(
        "alert_problem",
        R.string.service_notice_notification_alert_problem_title,
        R.string.service_notice_notification_alert_problem_message,
        R.drawable.ic_warning
    ),     // 緊急のお知らせ（不具合）
    ALERT_PROBLEM_SOLVED(
        "alert_problem_solved",
        R.string.service_notice_notification_alert_problem_solved_title,
        R.string.service_notice_notification_alert_problem_solved_message,
        R.drawable.ic_warning
    ), // 緊急のお知らせ（不具合解消）
    /**
     * A plain "alert" resolves here, but with zero strings it is never shown; only the `alert_`
     * ids carry text.
     */
    ALERT(
        "alert",
        0,
        0,
        R.drawable.ic_warning
    ),
    /**
     * Every unmatched string ends up here, and since it has no text, unknown types never show a
     * notification.
     */
    OTHER(
        "",
        0,
        0,
        R.drawable.ic_info
    );

    // タイトルがないものは、通知を出さないようにします
    fun canNotify() = titleRes != 0 && messageRes != 0

    companion object {
        /**
         * Searches the fourteen entries in declaration order. For example, "notice_event" gives
         * `NOTICE_EVENT`, while "Notice_Event" gives `OTHER` because the comparison is
         * case-sensitive.
         */
        fun fromTypeString(typeString: String): ServiceNoticeNotificationType = values().firstOrNull { it.id == typeString } ?: OTHER
    }
}
