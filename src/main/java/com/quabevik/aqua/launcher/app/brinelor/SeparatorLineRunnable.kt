/*
 * Shows the separator line on every indicator tab except the last; for example, three tabs get
 * separators on tabs 0 and 1.
 */
package com.quabevik.aqua.launcher.app.brinelor

import android.view.View

import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.ui.view.ViewPagerIndicator

class SeparatorLineRunnable(val indicator: ViewPagerIndicator) : Runnable {

    override fun run() {
        for (i in 0 until indicator.titleCount-1){
            indicator.getTabView(i).findViewById<View>(R.id.separator_line).visibility = View.VISIBLE
        }
    }
}
