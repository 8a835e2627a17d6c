/*
 * Describes one app icon slot and how it has been customized. Jackson records the concrete class
 * in a "classType" property when it serializes an icon. Helpers build a component name, report
 * whether the icon is customized and turn the stored bitmap URI into an `Icon.MyIcon`.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model

import android.content.ComponentName
import androidx.annotation.Keep
import androidx.core.net.toUri
import com.quabevik.aqua.launcher.model.Icon
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.io.Serializable

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "classType")
@Keep
data class AppIcon(
    var applicationId: String = "",
    val id: Int = AppItemMapping.INVALID_ITEM_ID,
    var label: String = "",
    var customIconBitmap: String? = null, // as an Uri object
    var packageName: String = "",
    var activityName: String = "",
    var action: String? = null,
    var custom: AppIconCustomize = AppIconCustomize.NONE,
) : Serializable {
    /**
     * Builds a new instance from every constructor field in order; a field added later must also
     * be added here.
     */
    fun clone() =
        AppIcon(applicationId, id, label, customIconBitmap, packageName, activityName, action, custom)

    /**
     * An icon with an action has no component; otherwise the component is built from the package
     * and activity names.
     */
    fun componentName() =
        if (action != null) null else ComponentName(packageName, activityName)

    fun hasCustomized(): Boolean =
        custom != AppIconCustomize.NONE

    /**
     * Null when no custom bitmap is stored; otherwise the stored string is parsed as a URI.
     */
    fun myIcon(): Icon.MyIcon? =
        customIconBitmap?.let { Icon.MyIcon(it.toUri()) }
}
