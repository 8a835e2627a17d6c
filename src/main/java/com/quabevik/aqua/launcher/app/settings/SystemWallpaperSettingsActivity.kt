/*
 * Lets the user choose a wallpaper component and then opens that component's ACTION_SET_WALLPAPER
 * screen. The choice arrives through onComponentPicked from the ComponentPickListener side. The
 * launch goes through the WidgetPickerActivity delegate, whose result callback sets
 * wallpaperChanged. On back, that flag decides whether the caller gets RESULT_OK or
 * RESULT_CANCELED. A view log is sent in onCreate, and the tracker sender for the page is cleared
 * in onDestroy.
 */
package com.quabevik.aqua.launcher.app.settings

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.quabevik.aqua.launcher.app.view.BuzzActionBarLayout
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Slk
import app.quasalio.UltTracker
import app.widget.WidgetPickerActivity
import app.widget.WidgetResultListener

/*
 * system wallpaper setting activity
 */
class SystemWallpaperSettingsActivity : WidgetPickerActivity(), ComponentPickListener {

    companion object {
        private val DEFAULT_VALUE = 0
    }

    /**
     * Starts false and is set true once any request result returns. It is never reset, so one
     * returned result is enough for back to report RESULT_OK.
     */
    var wallpaperChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.system_wallpaper_settings)

        val toolbar = findViewById<Toolbar>(jp.co.weltalin.android.customlog.R.id.toolbar)
        val actionbarLayout: BuzzActionBarLayout = findViewById(R.id.actionbar_layout)
        actionbarLayout.setTitle(title)
        actionbarLayout.setOnBackButtonListener {
            onBackPressed()
        }
        setSupportActionBar(toolbar)

        UltTracker.logViewForType(this, PageType.SYSTEM_WALLPAPER)
    }

    override fun onDestroy() {
        super.onDestroy()

        supportActionBar?.apply {
            // Detaches the toolbar only when an action bar was set up in onCreate.
            setSupportActionBar(null)
        }

        UltTracker.clearSender(PageType.SYSTEM_WALLPAPER)
    }

    override fun onComponentPicked(componentName: ComponentName) {
        val intent = Intent(Intent.ACTION_SET_WALLPAPER)
            .setComponent(componentName)

        val resultListener = object : WidgetResultListener {
            override fun onRequestResult(requestCode: Int, resultCode: Int, data: Intent?) {
                // The resultCode is not inspected, so a result returned after cancelling in the
                // wallpaper screen also sets the flag and logs SYSTEM_ADD.
                wallpaperChanged = true
                UltTracker.logEventSlk(
                    this@SystemWallpaperSettingsActivity,
                    PageType.SYSTEM_WALLPAPER,
                    EventName.SYSTEM_ADD,
                    Key.WALLPAP,
                    Slk.SET
                )
            }

            override fun onResult(resultCode: Int, data: Intent?) {
            }
        }

        // The request code ties the returned result to resultListener through delegate.
        delegate.startWidgetPicker(
            intent,
            0xC23,
            resultListener
        )
    }

    override fun onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(if (wallpaperChanged) RESULT_OK else RESULT_CANCELED)
        super.onBackPressed()
    }
}
