/*
 * Supplies the three icon style pages: 0 is FrameIconPreview, 1 is AppIconPreview and any other
 * position is LabelColorFragment, each titled from a string resource. Fragments are built by class
 * name through the FragmentManager's factory, so they get no constructor arguments.
 * instantiateItem then hands the shared IconStyleView to both preview fragments.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.quabevik.aqua.launcher.buzzhome.R

class IconStylePagerAdapter(
    val context: Context,
    val fragmentManager: FragmentManager,
    val iconStyleView: IconStyleView,
    behavior: Int
) : FragmentPagerAdapter(fragmentManager, behavior) {

    override fun getPageTitle(position: Int): CharSequence? =
        when (position) {
            0 -> context.getString(R.string.frame_icon)
            1 -> context.getString(R.string.app_icon)
            2 -> context.getString(R.string.icon_label_color)
            else -> null
        }

    /**
     * super may return a fragment the manager already holds instead of calling getItem, so setting
     * iconStyleView here also covers reused fragments.
     */
    override fun instantiateItem(container: ViewGroup, position: Int) =
        (super.instantiateItem(container, position) as Fragment).apply {
            when (this) {
                is FrameIconPreview -> {
                    this.iconStyleView = this@IconStylePagerAdapter.iconStyleView
                }
                is AppIconPreview -> {
                    this.iconStyleView = this@IconStylePagerAdapter.iconStyleView
                }
                is LabelColorFragment -> {
                }
            }
        }

    override fun getItem(position: Int): Fragment {
        val classNameForItem =
            when (position) {
                0 -> FrameIconPreview::class.java.name
                1 -> AppIconPreview::class.java.name
                else -> LabelColorFragment::class.java.name
            }

        return fragmentManager.fragmentFactory.instantiate(context.classLoader, classNameForItem)
    }

    override fun getCount() = 3
}
