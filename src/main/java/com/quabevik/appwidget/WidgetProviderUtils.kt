/*
 * Converts brightness-style levels between 0 to 255 and 0 to 100, and recognises this app's widget
 * providers. selfComponent is built once, when the companion object loads, from the search widget
 * provider class. isWidgetProvider accepts the clock and battery providers named in resources, or
 * that search provider component.
 */
package com.quabevik.appwidget

import android.content.ComponentName
import android.content.Context
import android.text.TextUtils
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider

class WidgetProviderUtils {
    companion object {
        @JvmField
        val selfComponent: ComponentName

        /**
         * Loading the companion throws NullPointerException if the provider class reports no
         * package.
         */
        init {
            val selfClass = SearchAppWidgetProvider::class.java
            val selfPackage = selfClass.`package`?.name
                ?: throw NullPointerException("package name is null")
            selfComponent = ComponentName(selfPackage, selfClass.name)
        }

        // Converts a 0..255 value to a 0..100 percentage
        @JvmStatic
        fun toPercent(level: Int): Int {
            // Rounds to the nearest percent: 128 gives 12800 / 255 = 50.2, which becomes 50, and
            // 255 gives 100.
            return if (level == 0) 0 else Math.round(level * 100.0 / 255.0).toInt()
        }

        // Converts a 0..100 percentage to a 0..255 value
        @JvmStatic
        fun toByteValue(level: Int): Int {
            // Math.round rounds halves up: 50 gives 127.5, which becomes 128, and 100 gives 255.
            return if (level == 0) 0 else Math.round(level * 255.0 / 100.0).toInt()
        }

        @JvmStatic
        fun isWidgetProvider(context: Context, componentName: ComponentName?): Boolean {
            if (componentName == null) {
                return false
            }
            val clock = context.getString(R.string.appwidget_clock_provider_name)
            val battery = context.getString(R.string.appwidget_battery_provider_name)
            // && binds tighter than ||, so this is true either when the package matches the app's
            // (ignoring case) and the class is the clock or battery name, or when the component
            // equals the search provider class in this context's package.
            return componentName.packageName.equals(context.packageName, true)
                && (TextUtils.equals(componentName.className, clock) || TextUtils.equals(
                componentName.className,
                battery
            ))
                    || componentName == ComponentName(context, selfComponent.className)
        }
    }
}
