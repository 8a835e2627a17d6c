/*
 * Callback for an action on an application item, given the view it came from.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.view.View
import com.quabevik.aqua.launcher.model.ApplicationItem

interface ApplicationItemActionListener {
    fun onItemAction(view: View, item: ApplicationItem)
}
