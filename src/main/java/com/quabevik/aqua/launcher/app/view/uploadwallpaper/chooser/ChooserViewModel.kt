package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIcon
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppItemMapping
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.PresetResources
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ShortcutItem
import oneshot.SingleUseValue

/**
 * The mutable sources stay private, so only this ViewModel can post values; observers get
 * read-only LiveData.
 */
class ChooserViewModel: ViewModel() {
    private val presets = MutableLiveData<PresetResources>()
    internal val presetsLive : LiveData<PresetResources> = presets

    fun setPresets(presetResources: PresetResources) {
        presets.value = presetResources
    }

    /**
     * Wrapped in SingleUseValue so the done event can be consumed once and is not handled again
     * when an observer re-subscribes.
     */
    private val doneEvent = MutableLiveData<SingleUseValue<Unit>>()
    val doneEventLive : LiveData<SingleUseValue<Unit>> = doneEvent

    /**
     * The custom entry of the icon list: tells the chooser screen to put its previews into
     * editing.
     */
    fun startUploadWallpaper() {
        doneEvent.value = SingleUseValue(Unit)
    }

    /**
     * Adds an AppIcon for a workspace shortcut to the shared holder; other items are ignored.
     * Shortcuts without a package are launcher-internal: they get THEME_1's icon and no preset
     * update. Others take their fake-data bitmap (registered as a preset resource), else their
     * MyIcon, as the custom icon, and the holder's presets are published again.
     */
    fun collectAppIcon(context: Context, item: AbsItem) {
        if (item !is ShortcutItem) return
        val label = item.customTitle ?: item.originalTitle
        val id = AppItemMapping.fromShortcutItem(item)?.id ?: -1
        val component = item.componentName
        if (component?.packageName.isNullOrBlank()) {
            val appIcon = AppIcon("com.quabevik.aqua.launcher.buzzhome", id, label, null,
                component?.packageName ?: "com.quabevik.aqua.launcher.buzzhome", component?.className ?: "",
                item.originalIntent.action)
            PresetResources.THEME_1.applyTo(LauncherApplication.AppRuntime.getInstance().getIconManager(),
                context.resources, appIcon)
            ThemeMaterials.holder.appIcons.add(appIcon)
            return
        }
        val uri: Uri? = item.fakeData?.icon?.let {
            LauncherApplication.AppRuntime.getInstance().getIconManager().addPresetResource(it)
        } ?: (item.customIcon as? Icon.MyIcon)?.uri
        val appIcon = if (AppItemMapping.isMailApp(item)) {
            val mail = AppItemMapping.YAHOO_MAIL
            AppIcon(mail.packageName, id, "Y!メール", uri?.toString(), mail.packageName, "YMailStartActivity")
        } else {
            AppIcon(component!!.packageName, id, label, uri?.toString(), component.packageName, component.className)
        }
        ThemeMaterials.holder.appIcons.add(appIcon)
        presets.value = ThemeMaterials.holder.presetResources
    }
}
