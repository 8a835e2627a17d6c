/*
 * Turns each screen constant into an analytics event sent through ListenerHolder.listener. sendLog
 * puts text() under "screen_name" in a one-entry map. A constant with a non-blank spaceId sends an
 * overlay event carrying that spaceId. Any other constant goes through send(), which sends a page
 * event when immediately is true and otherwise an overlay event with no spaceId. Any Throwable
 * from the listener goes to logException instead of propagating.
 */
package jp.co.weltalin.android.ult.ual

import analytics.yas.ListenerHolder
import analytics.yas.LogUtil.logException
import java.util.Locale

/**
 * 画面遷移イベント
 *
 */
enum class ScreenName(
    private val spaceId: String = "",
    private val immediately: Boolean = false
) {
    ENTRY_ONBOARDING(spaceId = "YOUR_SPACE_ID"),
    ENTRY_HOME(spaceId = "YOUR_SPACE_ID"),
    /**
     * Leaves spaceId at its empty default, so sendLog routes this constant through send() as a
     * page event.
     */
    MENU_HOME(immediately = true),
    SEARCH,
    SEARCH_GUIDE(immediately = true),
    DRAWER_APP_VERTICAL,
    DRAWER_APP_HORIZONTAL,
    SETTING_TOP(immediately = true),
    BACKUP(immediately = true),
    DOWNLOAD_HISTORY(immediately = true),
    SETTING_GESTURE(immediately = true),
    SETTING_BADGE(immediately = true),
    SETTING_PUSH_NOTIFICATION(immediately = true),
    SETTING_PRIORITY_APP(immediately = true),
    SETTING_LOCKSCREEN(immediately = true),
    SETTING_QUICK_TOOL(immediately = true),
    INFORM(immediately = true),
    LIST_GALLERY(immediately = true),
    MENU_APP_WIDGET,
    EDIT_HOME,
    UPLOAD_THEME,
    FORM_IMAGE_CHOOSER(immediately = true),
    FORM_IMAGE_CROPPER(immediately = true),
    FORM_ICON_CROPPER(immediately = true),
    FORM_ICON_CHOOSER(immediately = true),
    LIST_WIDGET_KISEKAE(immediately = true),
    EDIT_WIDGET,
    GDPR,
    COMPLETE_OPTIMIZE,
    IMAGE_PICKER(immediately = true),
    USAGE_WEBVIEW(immediately = true);

    /**
     * Only reached when spaceId is blank, so both branches pass null as the spaceId argument.
     */
    private fun send(params: Map<String, Any?>) {
        if (immediately) {
            try {
                ListenerHolder.listener?.sendPageEvent(params, null, false)
            } catch (t: Throwable) {
                logException(t)
            }
        } else {
            try {
                ListenerHolder.listener?.sendOverlayEvent(params, null, false)
            } catch (t: Throwable) {
                logException(t)
            }
        }
    }

    fun sendLog() {
        val t = text()
        val params = mapOf("screen_name" to t)
        // isNotBlank treats a whitespace-only spaceId like the empty default.
        if (spaceId.isNotBlank()) {
            try {
                ListenerHolder.listener?.sendOverlayEvent(params, spaceId, false)
            } catch (t: Throwable) {
                logException(t)
            }
        } else {
            send(params)
        }
    }

    /**
     * SETTING_PUSH_NOTIFICATION becomes "setting-push-notification"; Locale.ROOT keeps the
     * lowercasing the same whatever the device locale.
     */
    fun text() = name.lowercase(Locale.ROOT).replace("_", "-")
}
