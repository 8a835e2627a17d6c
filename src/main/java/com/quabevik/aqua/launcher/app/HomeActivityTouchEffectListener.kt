/*
 * Connects home-screen events to the HomeActivity: list item clicks are forwarded to the
 * activity's click handling and counted for launch analytics, and changes to a string preference
 * set the touch effect type on the activity's touch effect view.
 */
package com.quabevik.aqua.launcher.app

import android.content.Context
import android.view.View
import com.quabevik.aqua.launcher.app.toucheffect.TouchEffectType
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.ItemContainer
import com.quabevik.aqua.launcher.view.FixedGridAdapterView
import com.quabevik.common.util.PrefsHelper
import com.quabevik.aqua.launcher.analytics.AppLaunchAnalyticsHelper

class HomeActivityTouchEffectListener(val activity: HomeActivity) :
    PrefsHelper.OnPrefsChangeListener<String>,
    FixedGridAdapterView.OnListItemClickListener {

    override fun onItemClick(parent: View, position: Int) {
        activity.onClick(parent)
        // A view whose tag is not an AbsItem is still forwarded above but not counted.
        val item: AbsItem? = parent.tag as? AbsItem
        // Launches are counted only for items whose root is an ItemContainer, and that container's
        // class is passed along.
        if (item != null && item.getRoot() is ItemContainer) {
            AppLaunchAnalyticsHelper.increaseLaunchCount(activity, item, (item.getRoot() as ItemContainer?)!!.javaClass)
        }
    }

    override fun onPrefsChange(context: Context?, key: PrefsHelper.Key<String>) {
        // The preference value is read as a String and mapped to a TouchEffectType; the update is
        // skipped while the activity has no touch effect view.
        val type = TouchEffectType.getType(key.getValue(context) as String)
        if (activity.touchEffectView != null) {
            activity.touchEffectView!!.setEffectType(type)
        }
    }
}
