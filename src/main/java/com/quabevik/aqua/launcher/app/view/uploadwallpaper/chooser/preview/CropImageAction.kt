/*
 * Runs as a no-argument callback that logs a crop click. It then pushes a CropWallpaperFragment
 * for the chosen image onto the activity's back stack and refreshes the preview adapter whenever
 * the crop screen's uri changes. Both steps need the holder's view context to be a
 * FragmentActivity, and each is skipped when it is not.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.room.d0

import app.crop2.CropUriViewModel
import app.crop2.CropWallpaperFragment
import app.ult.tracking.IconChooserTracking
import app.quasalio.UltTracker
import app.util3.CommonUtils2

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ChosenImage
import com.quabevik.aqua.launcher.buzzhome.R

import jp.co.weltalin.android.ult.UltConst

internal class CropImageAction(
    private val adapter: PreviewAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val item: ChosenImage
) : () -> Unit {
    override fun invoke() {
        UltTracker.logClick(
            holder.itemView.context,
            IconChooserTracking.pageType,
            IconChooserTracking.sec,
            UltConst.Slk.CROP)
        // show
        val crop = CropWallpaperFragment()
        // The ChosenImage itself is passed under the crop_image_uri key.
        crop.arguments = CommonUtils2.pairsToBundle("crop_image_uri" to item)
        val tag = CropWallpaperFragment::class.java.canonicalName
        val context = holder.itemView.context as? FragmentActivity
        val manager = context?.supportFragmentManager
        // The fragment is added into container_single_image and pushed on the back stack under the
        // same class-name tag, so Back pops the crop screen.
        manager?.beginTransaction()?.let { transaction ->
            transaction.add(R.id.container_single_image, crop, tag)
            transaction.addToBackStack(tag)
            transaction.commit()
        }

        // The observer is tied to the crop screen's lifecycle. It refreshes the previews on every uri
        // change.
        val holderContext = holder.itemView.context as? FragmentActivity
        holderContext?.let {
            (d0.getViewModel(it, CropUriViewModel::class.java) as CropUriViewModel).uri.observe(
                crop,
                Observer<Any?> {
                    // The whole list is redrawn because the change is not tied to one position.
                    adapter.notifyDataSetChanged()
                }
            )
        }
    }
}
