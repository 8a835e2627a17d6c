/*
 * Runs as a no-argument callback that logs a delete click, removes the chosen image from the
 * shared ThemeMaterials backgrounds and redraws the preview list.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview

import androidx.recyclerview.widget.RecyclerView

import app.ult.tracking.IconChooserTracking
import app.quasalio.UltTracker

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ChosenImage
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials

import jp.co.weltalin.android.ult.UltConst

internal class DeleteImageAction(
    private val adapter: PreviewAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val item: ChosenImage
) : () -> Unit {
    override fun invoke() {
        UltTracker.logClick(
            holder.itemView.context,
            IconChooserTracking.pageType,
            IconChooserTracking.sec,
            UltConst.Slk.DELETE)
        // The image is looked up by equality at click time rather than by the holder's position.
        // If it is no longer in the list, index is -1 and nothing is removed or redrawn.
        val index = ThemeMaterials.holder.backgrounds.indexOf(item)
        if (index == -1) {
            return
        }
        ThemeMaterials.holder.removeBackgroundAt(index)
        adapter.notifyDataSetChanged()
    }
}
