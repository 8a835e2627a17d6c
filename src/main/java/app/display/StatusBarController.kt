/*
 * Contract for the status and navigation bar background layers: their visibility, colours, heights
 * and drawables, light status bar styling, fullscreen state, the top inset, and re-applying the
 * layout.
 */
package app.display

import android.graphics.drawable.Drawable

interface StatusBarController {
    fun setStatusBarVisible(visible: Boolean)
    fun hideStatusBar()
    fun setStatusBarColor(color: Int)
    fun setNavBarColor(color: Int)
    fun getStatusBarHeight(): Int
    fun showStatusBar()
    fun isFullscreen(): Boolean
    fun getNavBarHeight(): Int
    fun setLightStatusBar(light: Boolean)
    fun setBackgrounds(primary: Drawable?, secondary: Drawable?, fade: Boolean)
    fun setStatusBarHeight(heightPx: Int)
    fun setNavBarHeight(heightPx: Int)
    fun applyLayout()
    fun setTopInset(height: Int)
    fun getTopInset(): Int
}
