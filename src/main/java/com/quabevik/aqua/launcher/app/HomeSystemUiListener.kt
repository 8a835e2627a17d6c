/*
 * Reacts to app settings changes filtered by a mask, updating system bar layout and background
 * colour.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.launcher.app.shrunk.e_2

class HomeSystemUiListener(mask: Int, val activity: HomeActivity) : AppSettingsState.FilteredListener(mask) {
	override fun onChanged(flags: Int) {
		// Both checks run on every call, so one change can update both.
		if (e_2.hasFlag(flags, 1)) {
			activity.updateSystemBarsLayout()
		}

		if (e_2.hasFlag(flags, 32)) {
			activity.updateBackgroundColor()
		}
	}
}
