/*
 * Code that needs the channel string must read id, not name: DEFAULT_CHANNEL_ID, for example,
 * carries "default", not its constant name.
 */
package com.quabevik.aqua.launcher.notification

/**
 * The ids of the app's notification channels.
 */
enum class BuzzNotificationChannelId(val id: String) {
    DEFAULT_CHANNEL_ID("default"),
    DEFAULT_HOME_SETTING_ID("default_home_setting"),
    LIVE_WALLPAPER_CHANNEL_ID("live_wallpaper"),
    NOTIFY_USE_CHANNEL_ID("notify_use"),
    QUICK_TOOL_CHANNEL_ID("quick_tool"),
    SERVICE_CHANNEL_ID("service"),
    SERVICE_NOTICE_NOTIFICATION_CHANNEL_ID("service_notice"),
}
