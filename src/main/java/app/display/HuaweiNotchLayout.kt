/*
 * Sizes the workspace layers from a notch height read by reflection from a vendor utility class,
 * falling back to the regular status bar height when that data is missing. applyLayout sizes both
 * layers and sets WindowInsetsPassthrough as the decor view insets listener, replacing any
 * listener set before it. Entering or leaving fullscreen first sets system UI flags. Then, also by
 * reflection, it adds or clears HW_FULLDISPLAY on a wrapper built around the window attributes and
 * re-lays out the decor view. Each reflective block sits in a catch, so a missing class leaves the
 * non-reflective steps in effect.
 */
package app.display

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.cache.SystemUtil
import app.util3.CommonUtils2
import app.wallpaper.LiveWallpaperController
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.view.WorkspaceBackgroundController

class HuaweiNotchLayout(
    activity: Activity,
    primaryLayer: ViewGroup,
    workspaceLayer: ViewGroup,
    contentParent: View
) : WorkspaceBackgroundController(
    activity,
    primaryLayer,
    workspaceLayer,
    contentParent
) {

    override fun isFullscreen(): Boolean = true

    /**
     * Recomputed on every call, and -1 when the notch size is not available.
     */
    override fun getTopInset(): Int {
        return getNotchHeight(activity)
    }

    override fun applyLayout() {
        val notchHeight = getNotchHeight(activity)
        if (notchHeight != -1) {
            // Stores the notch height in the same shared cache that the insets listeners fill with
            // the stable top inset.
            CommonUtils2.cachedStatusBarHeight = notchHeight
            primaryLayer.layoutParams.apply {
                height = notchHeight
            }
        } else {
            val params = primaryLayer.layoutParams
            params.height = CommonUtils2.getStatusBarHeight(activity)
            primaryLayer.layoutParams = params
        }

        if (SystemUtil.hasNavigationBar(activity)) {
            secondaryLayer.layoutParams.height = LiveWallpaperController.getNavBarHeight(activity)
        } else {
            secondaryLayer.visibility = View.GONE
        }

        activity.window.decorView.setOnApplyWindowInsetsListener(WindowInsetsPassthrough.INSTANCE)
    }

    override fun onEnterFullscreen() {
        val window = activity.window ?: return
        val decorView = window.decorView ?: return

        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                )

        primaryLayer.visibility = View.VISIBLE
        val attrs = window.attributes
        // Any failure here, such as the class not existing on the device, is caught, and the
        // system UI flags set above stay applied.
        try {
            @Suppress("PrivateApi") val hwParaExClassName = "com.huawei.android.view.LayoutParamsEx"
            val hwParaExClass = Class.forName(hwParaExClassName)
            val hwParaExCtor = hwParaExClass.getConstructor(WindowManager.LayoutParams::class.java)
            val hwParaEx = hwParaExCtor.newInstance(attrs)
            val method = hwParaExClass.getMethod("addHwFlags", Int::class.javaPrimitiveType)
            @Suppress("PrivateApi", "SpellCheckingInspection") val HW_FULLDISPLAY =
                0x00010000
            method.invoke(hwParaEx, HW_FULLDISPLAY)
            // Re-lays out the decor view through the window manager after the flag change.
            activity.windowManager.updateViewLayout(decorView, decorView.layoutParams)
        } catch (e: Exception) {
            LauncherApplication.AppRuntime.requireInstance()
        }
    }

    override fun onFullscreenChanged(fullscreen: Boolean) {
        val window = activity.window ?: return
        val decorView = window.decorView ?: return

        // The primary layer is shown in both branches; only the system UI flags differ.
        primaryLayer.visibility = View.VISIBLE
        if (fullscreen) {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
        val attrs = window.attributes
        try {
            @Suppress("PrivateApi") val hwParaExClassName = "com.huawei.android.view.LayoutParamsEx"
            val hwParaExClass = Class.forName(hwParaExClassName)
            val hwParaExCtor = hwParaExClass.getConstructor(WindowManager.LayoutParams::class.java)
            val hwParaEx = hwParaExCtor.newInstance(attrs)
            val method = hwParaExClass.getMethod("clearHwFlags", Int::class.javaPrimitiveType)
            @Suppress("PrivateApi", "SpellCheckingInspection") val HW_FULLDISPLAY =
                0x00010000
            // Passes the same flag value that onEnterFullscreen gives to addHwFlags, and any
            // failure is swallowed.
            method.invoke(hwParaEx, HW_FULLDISPLAY)
            activity.windowManager.updateViewLayout(decorView, decorView.layoutParams)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the notch height reported by HwNotchSizeUtil, or -1 when it is not available.
     */
    fun getNotchHeight(context: Context): Int {
        // For example, a returned array [x, 90] gives 90, while a one-element array, a missing
        // class or any thrown exception gives -1.
        try {
            val classLoader = context.classLoader
            val clazz = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = clazz.getMethod("getNotchSize")
            val ret = get.invoke(clazz) as IntArray
            if (ret.size > 1) {
                return ret[1]
            }
        } catch (e: Exception) {
            LauncherApplication.AppRuntime.requireInstance()
        }
        return -1
    }

    companion object {
        var notchSupported: Boolean? = null
    }
}
