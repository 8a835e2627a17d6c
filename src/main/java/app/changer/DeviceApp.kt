/*
 * Immutable value for one grid cell: package, title, optional icon, intent and component.
 */
package app.changer

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

data class DeviceApp(
    val packageName: String,
    val title: String,
    val icon: Drawable?,
    val intent: Intent?,
    val componentName: ComponentName?
)
