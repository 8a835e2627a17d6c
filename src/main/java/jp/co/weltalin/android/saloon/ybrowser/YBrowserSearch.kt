/*
 * Describes one browser search entry point: its tracking section, its search and store intents, a
 * minimum-version check, and the layout and button ids that YBrowserSearchLauncher uses for
 * install and update dialogs.
 */
package jp.co.weltalin.android.saloon.ybrowser

import android.content.Context
import android.content.Intent
import jp.co.weltalin.android.ult.UltConst

interface YBrowserSearch {
    val ultSection: UltConst.Sec

    fun createSearchIntent(): Intent

    fun createMarketIntent(): Intent

    fun isUpdateRequired(context: Context): Boolean

    fun getUpdateCancelButtonId(): Int

    fun getUpdateButtonId(): Int

    fun getUpdateLayoutId(): Int

    fun getInstallButtonId(): Int

    fun getInstallCancelButtonId(): Int

    fun getInstallLayoutId(): Int
}
