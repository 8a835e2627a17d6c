/*
 * Turns a list of default shortcut kinds into concrete launcher items for the home screen. For
 * each kind, buildDefaultItems tries four sources in turn: a match among kisekaeItems, a built
 * search command, a match among allShortcuts, and a built app-drawer command. Kinds with no source
 * are dropped. The companion lists give the standard shortcut and category folder sets for
 * callers.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

import android.content.Context
import android.content.Intent
import com.quabevik.aqua.launcher.app.fenrevio.function.DefaultCategoryFolder
import com.quabevik.aqua.launcher.app.fenrevio.function.DefaultShortcuts
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ShortcutItem

class DefaultShortcutResolver(
    val context: Context,
    val allShortcuts: List<ShortcutItem>,
    val kisekaeItems: List<AbsItem>,
    val categoryDefaultMap: Map<String, String>,
    val enabled: Boolean
) {
    companion object {
        /**
         * Standard shortcut set in display order; SEARCH_APP is not in it, so its built item only
         * appears when a caller passes SEARCH_APP explicitly.
         */
        @JvmStatic
        val defaultShortcuts: List<DefaultShortcuts> = listOf(
            DefaultShortcuts.CALL,
            DefaultShortcuts.CAMERA,
            DefaultShortcuts.APP_LIST,
            DefaultShortcuts.APP_STORE,
            DefaultShortcuts.LINE
        )

        @JvmStatic
        val defaultCategoryFolders: List<DefaultCategoryFolder> = listOf(
            DefaultCategoryFolder.LIFE_STYLE,
            DefaultCategoryFolder.BANKING_AND_PAYMENTS,
            DefaultCategoryFolder.GAME,
            DefaultCategoryFolder.ENTERTAINMENT,
            DefaultCategoryFolder.COMMUNICATION,
            DefaultCategoryFolder.MAP_AND_NAVIGATION,
            DefaultCategoryFolder.FOOD_AND_DRINK,
            DefaultCategoryFolder.TOOL,
            DefaultCategoryFolder.SOCIAL,
            DefaultCategoryFolder.SHOPPING
        )
    }

    fun buildDefaultItems(
        shortcuts: List<DefaultShortcuts>,
    ): List<AbsItem> {
        // Output keeps the input order but may be shorter, because a kind that matches nothing and
        // is not APP_LIST adds no entry; two kinds matching the same item add it twice.
        val list = mutableListOf<AbsItem>()
        for (defaultShortcut in shortcuts) {

            // kisekaeからadd
            val item = kisekaeItems.find {
                // Only ShortcutItem entries count, and the first one the kind accepts wins, ahead
                // of every other source.
                it is ShortcutItem && defaultShortcut.contains(it)
            }
            if (null != item) {
                list.add(item)
                continue
            }

            // default
            if (defaultShortcut == DefaultShortcuts.SEARCH_APP) {
                list.add(ShortcutItem().apply {
                    originalIcon = Icon.ResourceIcon(context, R.drawable.ic_action_launch_search)
                    originalTitle = context.resources.getString(R.string.action_launch_search)
                    originalIntent = Intent("com.quabevik.aqua.launcher.home.intent.action.LAUNCH_SEARCH")
                        .addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
                })
                continue
            }
            val shortcut = allShortcuts.find {
                defaultShortcut.contains(it)
            }
            if (null != shortcut) {
                list.add(shortcut)
                continue
            }

            // 無かった時
            if (defaultShortcut == DefaultShortcuts.APP_LIST) {
                list.add(ShortcutItem().apply {
                    originalIcon = Icon.ResourceIcon(context, R.drawable.ic_action_appdrawer)
                    originalTitle = context.resources.getString(R.string.action_app_drawer)
                    originalIntent = Intent("com.quabevik.aqua.launcher.home.intent.action.SHOW_APPDRAWER")
                        .addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
                })
            }
        }

        return list
    }
}
