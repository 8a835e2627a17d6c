/*
 * Shows a three-way choice for the floating icon and keeps its radio buttons in step with the
 * stored setting. onCreate inflates the layout, wires up the action bar and toolbar, binds the
 * three radio buttons and checks the one that matches FloatingIconType.load. It then attaches
 * click listeners to the surrounding touch areas, not to the radio buttons themselves.
 */
package com.quabevik.aqua.launcher.app.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import app.ui.click.ButtonClickListener
import app.clicks.ClickDispatcher
import com.quabevik.appwidget.ActionClickListener
import com.quabevik.appwidget.view.ViewClickDispatcher
import com.quabevik.aqua.launcher.app.view.BuzzActionBarLayout
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.kisekae.gdpr.GdprActivityCallbacks

class FloatingIconSettingsActivity : BaseActivity(), GdprActivityCallbacks.CreatedSdkActivity {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    lateinit var radioButtonHelp: AppCompatRadioButton
    lateinit var radioButtonSearch: AppCompatRadioButton
    lateinit var radioButtonOff: AppCompatRadioButton

    /**
     * Checks exactly one button. SUSPENDED has no button of its own, so it is shown as off, the
     * same as OFF.
     */
    fun updateRadioButtons(type: FloatingIconType) {
        when (type) {
            FloatingIconType.HELP -> {
                radioButtonHelp.isChecked = true
                radioButtonSearch.isChecked = false
                radioButtonOff.isChecked = false
            }
            FloatingIconType.SEARCH -> {
                radioButtonHelp.isChecked = false
                radioButtonSearch.isChecked = true
                radioButtonOff.isChecked = false
            }
            FloatingIconType.SUSPENDED,
            FloatingIconType.OFF -> {
                radioButtonHelp.isChecked = false
                radioButtonSearch.isChecked = false
                radioButtonOff.isChecked = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.floating_settings_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val actionBar = findViewById<BuzzActionBarLayout>(R.id.actionbar_layout)
        with(actionBar) {
            setTitle(this@FloatingIconSettingsActivity.title)
            setOnBackButtonListener(ActionClickListener(this@FloatingIconSettingsActivity, 15))
        }
        setupToolbar(toolbar)

        radioButtonHelp = findViewById(R.id.radio_floating_help)
        radioButtonSearch = findViewById(R.id.radio_floating_search)
        radioButtonOff = findViewById(R.id.radio_floating_off)
        // Must come after the three findViewById assignments, because reading an unassigned
        // lateinit property throws.
        updateRadioButtons(FloatingIconType.load(this))

        findViewById<View>(R.id.touch_floating_help).setOnClickListener(ClickDispatcher(this, 11))
        findViewById<View>(R.id.touch_floating_search).setOnClickListener(ViewClickDispatcher(this, 21))
        findViewById<View>(R.id.touch_floating_off).setOnClickListener(ButtonClickListener(this, 19))
    }

    override fun onStop() {
        super.onStop()
        // Finishing whenever the screen stops means it never stays in the back stack; the next
        // visit starts a new instance, which reloads the setting.
        finish()
    }
}
