/*
 * Callback interface with one method that receives a picked ComponentName.
 */
package com.quabevik.aqua.launcher.app.settings

import android.content.ComponentName

interface ComponentPickListener {

	fun onComponentPicked(componentName: ComponentName)
}
