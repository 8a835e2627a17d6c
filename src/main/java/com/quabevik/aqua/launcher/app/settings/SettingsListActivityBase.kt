/*
 * Base activity for settings list screens. onCreate inflates layoutId, looks up the container, the
 * list and the progress bar, gives the action bar layout the activity title and a back handler,
 * and installs the toolbar as the support action bar. onDestroy removes it again. Any layout a
 * subclass returns must contain all these view ids.
 */
package com.quabevik.aqua.launcher.app.settings

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ListView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.quabevik.appwidget.view.ViewClickDispatcher
import com.quabevik.aqua.launcher.app.view.BuzzActionBarLayout
import com.quabevik.aqua.launcher.buzzhome.R

abstract class SettingsListActivityBase : AppCompatActivity() {

    /**
     * These lateinit fields are set only in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var actionBarLayout: BuzzActionBarLayout
    lateinit var container: ViewGroup
    lateinit var listView: ListView
    lateinit var loadingProgressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // layoutId is read while onCreate runs, so an override must not depend on state that is
        // set later.
        setContentView(layoutId)

        container = findViewById(R.id.container)
        listView = findViewById(R.id.listView)
        loadingProgressBar = findViewById(R.id.list_loading_progress)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        with(findViewById<BuzzActionBarLayout>(R.id.actionbar_layout)) {
            setTitle(this@SettingsListActivityBase.title)
            // Back button clicks go to a ViewClickDispatcher that holds this activity and the code
            // 19.
            setOnBackButtonListener(ViewClickDispatcher(this@SettingsListActivityBase, 19))
            actionBarLayout = this
        }

        setSupportActionBar(toolbar)
    }

    override fun onDestroy() {
        // The support action bar is cleared before super.onDestroy runs.
        if (supportActionBar != null) setSupportActionBar(null)
        super.onDestroy()
    }

    open val layoutId: Int
        get() = R.layout.settings_list_activity

    companion object {
        const val DEFAULT_INT = 0
    }
}
