package jp.co.weltalin.android.saloon.notification

/**
 * Each id is distinct, so a new entry must not reuse an existing number.
 */
enum class NotificationId (val id: Int){
    FAKEID(-1),
    LONG_SERVICE(2),
    REFERRER(3),
    GUIDE(4),
    FLOATING_LAUNCHER(5),
    GENERAL(6),
    NOTIFICATION_DOT(7),
    QUICK_TOOL(8),
    DEFAULT_SETTING(9),
    OPTIMIZE(10),
    NOTIFY_USE(11),
    LOCAL_BACKUP(12),
    LIVE_WALLPAPER(13),
    DEFAULT_SETTING_WHEN_UPDATED(14),
    SERVICE_NOTICE(15)
}
