/*
 * Reports Glide results for one tile, and a failed load makes the tile's error view visible. Both
 * callbacks return false, so Glide still applies its usual result or error handling to the target.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener

class FenrevioImageListener(val fenrevioView: DefaultFenrevioView) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }

    override fun onLoadFailed(
        exception: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        fenrevioView.errorView.visibility = View.VISIBLE
        return false
    }
}
