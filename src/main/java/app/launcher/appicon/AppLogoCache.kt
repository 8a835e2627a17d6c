/*
 * Builds an in-memory map from package names to logo bitmaps decoded from bundled drawables.
 */
package app.launcher.appicon

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R

object AppLogoCache {

    val appLogos = listOf(
        "jp.ne.paypay.android.app" to R.drawable.ic_applogo_paypay,
        "jp.co.weltalin.android.ybrowser" to R.drawable.ic_applogo_ybrowser,
        "jp.co.weltalin.android.yauction" to R.drawable.ic_applogo_yauction,
        "jp.co.weltalin.android.yshopping" to R.drawable.ic_applogo_yshopping,
        "jp.co.weltalin.android.yjtop" to R.drawable.ic_applogo_yj,
        "jp.naver.line.android" to R.drawable.ic_applogo_line,
    )

    val iconBitmaps: MutableMap<String, Bitmap> = mutableMapOf()

    /**
     * Runs once, on first access to the object, so the application instance must already exist by
     * then.
     */
    init {

        val res: Resources = LauncherApplication.instance().resources

        // With inScaled false, bitmaps keep their resource pixel size instead of being scaled for
        // screen density.
        val options = BitmapFactory.Options().apply {
            inScaled = false
        }

        // Each package gets one decoded bitmap; a repeated package in the list would overwrite the
        // earlier entry.
        for ((pkg, resId) in appLogos) {
            val bitmap = BitmapFactory.decodeResource(res, resId, options)
            iconBitmaps[pkg] = bitmap
        }
    }
}
