/*
 * Lists the floating icon modes and stores the chosen one as its string id in launcher
 * preferences. load turns the stored id back into an entry, and save writes it. migrateIfNeed
 * picks a first value when no id has been stored yet, either at once or from a background scan of
 * the desktop.
 */
package com.quabevik.aqua.launcher.app.settings

import android.content.ComponentName
import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.Workspace
import jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.support.CommonUtils2

enum class FloatingIconType(val id: String, val iconDrawableId: Int) {
    HELP("help", R.drawable.ic_floating_howto),
    SEARCH("search", R.drawable.ic_floating_search),
    OFF("off", 0),
    SUSPENDED("suspended", 0);

    /**
     * False for OFF and SUSPENDED, whose drawable id is 0.
     */
    fun hasIconDrawable(): Boolean = iconDrawableId != 0

    companion object {
        /**
         * Any id that no entry uses falls back to HELP.
         */
        fun fromId(id: String) = values().firstOrNull { it.id == id } ?: HELP

        fun load(context: Context) = LauncherPrefsKeys.floatingIconType.getValue(context).let { id ->
            fromId(id)
        }

        fun save(context: Context, setting: FloatingIconType) {
            when (setting) {
                // Choosing a mode that shows an icon resets the stored help view position to -1
                // before the type is written.
                HELP, SEARCH -> {
                    LauncherPrefsKeys.floatingHelpViewX.setValue(context, -1)
                    LauncherPrefsKeys.floatingHelpViewY.setValue(context, -1)
                }
                else -> {}
            }
            LauncherPrefsKeys.floatingIconType.setValue(context, setting.id)
        }

        fun migrateIfNeed(context: Context, workspace: Workspace?) {
            if (LauncherPrefsKeys.floatingIconType.contains(context)) {
                return
            }

            if (LauncherPrefsKeys.isRemovedFloatingHelp.getValue(context).not()) {
                // 今回新たにできたか、削除していないかの場合は、デフォルトヘルプ
                save(context, HELP)
                return
            }

            // The scan runs asynchronously, so this method returns before the result is saved.
            val scope = CommonUtils2.createScope(Dispatchers.IO)
            scope.launch {
                // Counts, across every desktop panel, the widget items whose provider matches the
                // search widget's component. Each desktop child is cast to Panel. A null workspace
                // or desktop gives -1.
                val searchFloatingCount = workspace?.desktop?.let { desktop ->
                    (0 until desktop.childCount).sumBy { i ->
                        (desktop.getChildAt(i) as Panel).children<AbsItem>().count { item ->
                            item is AppWidgetItem && run {
                                val packageName = SearchAppWidgetProvider::class.java.`package`?.name
                                if (packageName != null) {
                                    val provider = ComponentName(packageName, SearchAppWidgetProvider::class.java.name)
                                    provider.flattenToShortString() == item.providerName.flattenToShortString()
                                } else {
                                    false
                                }
                            }
                        }
                    }
                } ?: -1 // desktop が初期化されていない
                // On -1 nothing is saved, so the preference stays absent and the migration runs
                // again on the next call. One matching widget gives 1 and SUSPENDED; none gives
                // SEARCH.
                when {
                    searchFloatingCount == -1 -> {}
                    searchFloatingCount != 0 -> save(context, SUSPENDED)
                    else -> save(context, SEARCH)
                }
            }
        }
    }
}
