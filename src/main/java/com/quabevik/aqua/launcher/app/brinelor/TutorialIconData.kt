/*
 * Holds desktop and dock item lists together with an app settings state as one immutable value.
 */
package com.quabevik.aqua.launcher.app.brinelor

import com.quabevik.aqua.launcher.app.AppSettingsState
import com.quabevik.aqua.launcher.model.AbsItem

data class TutorialIconData(
    val listDesktopItem: List<AbsItem>,
    val listDockItem: List<AbsItem>,
    val workspaceDisplayOption: AppSettingsState
)
