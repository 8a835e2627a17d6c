/*
 * Shows every app in allAppList as an icon-and-label row, with the icon and eye mark reflecting
 * whether the app is in selectedApps, and lets taps toggle that membership. Each tap updates three
 * lists together. selectedApps holds the apps to hide. changedApps holds apps toggled an odd
 * number of times since the last apply. restoredApps holds deselected apps whose parent is
 * HiddenAllApps. applyChanges resets changedApps, redraws, then passes selectedApps and
 * restoredApps to caller-supplied actions.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.HiddenAllApps
import com.quabevik.aqua.launcher.view.IconLabelView
import androidx.core.util.Pools

class HideAppVerticalAdapter(
    context: Context,
    val anchorView: View
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    var allAppList = arrayListOf<ApplicationItem>()
    var selectedApps = arrayListOf<ApplicationItem>()
    var changedApps = arrayListOf<ApplicationItem>()
    val restoredApps = arrayListOf<ApplicationItem>()
    private val objectPool = Pools.SimplePool<Any>(10)

    /**
     * Membership uses contains/remove, so it depends on ApplicationItem equality. For example,
     * tapping a selected app under HiddenAllApps moves it from selectedApps into restoredApps, and
     * a second tap reverses both moves.
     */
    private val itemClickListener: (ApplicationItem) -> Unit = { application ->
        if (selectedApps.contains(application)) {
            selectedApps.remove(application)
            //            그룹앱이 가진애들중 Hidden의 AllApps에 속해있는애를 포함한 경우 restoredApps에 추가해줌.
            if (application.parent is HiddenAllApps) {
                restoredApps.add(application)
            }
        } else {
            selectedApps.add(application)
            // Removing an app that is absent from restoredApps does nothing, so selecting a
            // never-hidden app leaves restoredApps unchanged.
            restoredApps.remove(application)
        }

        if (changedApps.contains(application)) {
            changedApps.remove(application)
        } else {
            changedApps.add(application)
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        HideAppViewHolder(layoutInflater.inflate(R.layout.item_hide_app, parent, false))

    override fun getItemCount() = allAppList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is HideAppViewHolder) return
        val data = allAppList[position]
        val isSelected = selectedApps.contains(data)
        (holder.itemView as? IconLabelView)?.run {
            setText(data.title)
            val context = holder.itemView.context
            // Only selected apps get their icon wrapped in HiddenIconDrawable; unselected rows
            // show data.icon directly.
            val drawable: Drawable = if (isSelected) HiddenIconDrawable(data.icon, context) else {
                data.icon
            }

            setIcon(drawable)

            this.isSelected = isSelected
            setMarkHideDrawable(
                ContextCompat.getDrawable(
                    holder.itemView.context,
                    if (isSelected) R.drawable.ic_eye_hidden else R.drawable.ic_eye_show
                )
            )

            // The lambda captures this position's item, and each rebind replaces the listener.
            setOnClickListener { itemClickListener(data) }
        }
    }

    /**
     * changedApps is cleared and rows are rebound before the callbacks run. The callbacks receive
     * the adapter's own lists, which this method does not clear.
     */
    fun applyChanges(
        hideAppAction: (ArrayList<ApplicationItem>) -> Unit,
        restoreVisibility: (ArrayList<ApplicationItem>) -> Unit
    ) {
        changedApps.clear()
        notifyDataSetChanged()

        hideAppAction.invoke(selectedApps)
        restoreVisibility.invoke(restoredApps)
    }

    inner class HideAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
