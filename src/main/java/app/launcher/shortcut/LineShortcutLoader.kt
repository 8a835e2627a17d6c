/*
 * Queries the shortcuts that one package publishes for the current user and, for one fixed
 * package, trims the result. queryShortcuts asks LauncherApps for dynamic, pinned and manifest
 * shortcuts together. If the call throws a SecurityException, it logs the exception and returns an
 * empty list.
 */
package app.launcher.shortcut

import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Process
import logging.ErrorLogger

class LineShortcutLoader(val context: Context) {

    fun queryShortcuts(targetPackageName: String): List<ShortcutInfo> {
        return try {
            val shortcutQuery = LauncherApps.ShortcutQuery()
            shortcutQuery.setQueryFlags(
                LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                    or LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                    or LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
            )
            shortcutQuery.setPackage(targetPackageName)
            // A missing LauncherApps service gives an empty list, the same as an empty answer, so
            // the trimming below is skipped.
            val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as? LauncherApps
            val shortcuts = launcherApps?.getShortcuts(shortcutQuery, Process.myUserHandle()) ?: emptyList()
            // Example: for ids app_shortcut_newchat, x and y, where y changed last, the result is
            // app_shortcut_newchat and y. If every shortcut has an excluded id, maxByOrNull
            // returns null and the full list is returned unchanged.
            if (shortcuts.isNotEmpty() && targetPackageName == "jp.naver.line.android") {
                // 除外IDのショートカットと、それ以外で最後に更新された1件だけを元の順序のまま残す
                shortcuts.filter { !excludedShortcutIds.contains(it.id) }.maxByOrNull { it.lastChangedTimestamp }?.let { latest ->
                    shortcuts.filter { excludedShortcutIds.contains(it.id) || it == latest }
                } ?: shortcuts
            } else {
                shortcuts
            }
        } catch (e: SecurityException) {
            ErrorLogger.log(e)
            listOf()
        }
    }

    companion object {
        /**
         * These ids are always kept when the fixed package's list is trimmed, whatever their
         * timestamps.
         */
        val excludedShortcutIds =
            arrayOf("app_shortcut_newchat",
                "app_shortcut_pay_qr_jp",
                "app_shortcut_notification_mute",
                "app_shortcut_qrscanner")
    }
}
