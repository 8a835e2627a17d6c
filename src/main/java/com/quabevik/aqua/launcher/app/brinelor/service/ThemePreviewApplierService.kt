/*
 * Bundles the preview and background views with collaborators that can be replaced: a blocking
 * Glide URL-to-bitmap loader, a top-position calculator that reads dimension resources, an
 * aspect-ratio helper, and RxJava IO and main-thread schedulers.
 */
package com.quabevik.aqua.launcher.app.brinelor.service

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import io.reactivex.Scheduler
import com.quabevik.aqua.launcher.app.shrunk.e_2

class ThemePreviewApplierService(
    val fenrevioView: ImageView,
    val backgroundView: View,
    val imageLoader: (String) -> Bitmap = { url ->
        Glide
            .with(fenrevioView)
            .asBitmap()
            .load(url)
            .submit()
            .get()
    },
    val newViewTopPositionCalculatorService: ViewTopPositionCalculator = ViewTopPositionCalculator {
        fenrevioView.resources.getDimensionPixelOffset(it)
    },
    val aspectRatioCalculatorService: e_2 = e_2(),
    val ioScheduler: Scheduler = io.reactivex.schedulers.Schedulers.io(),
    val mainScheduler: Scheduler = io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
) {

    // Both values start at 0, which ThemePreviewView treats as "not yet recorded".
    var backgroundY = 0f
    var previewY = 0f
}
