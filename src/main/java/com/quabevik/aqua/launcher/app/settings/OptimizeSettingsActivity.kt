/*
 * Settings screen for choosing the HighMemoryActionType used under high memory. Each radio
 * selection is saved to LauncherPrefs and followed by
 * memoryOptimizer.registerOrUnregisterParameters. Every onResume binds the optimizer, restores the
 * stored selection and only then attaches the change listener, and onPause swaps in a no-op
 * listener. The same resume pass checks whether notifications are enabled and shows a warning
 * block and a prompt when they are not.
 */
package com.quabevik.aqua.launcher.app.settings

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import com.quabevik.aqua.launcher.app.view.BuzzActionBarLayout
import com.quabevik.aqua.launcher.buzzhome.R
import compat.NotificationManagerHelper
import jp.co.weltalin.android.kisekae.gdpr.GdprActivityCallbacks
import com.quabevik.aqua.launcher.app.LauncherPrefs
import jp.co.weltalin.android.kisekae.optimize.HighMemoryActionType
import jp.co.weltalin.android.kisekae.optimize.MemoryOptimizer
import prompt.NotificationPrompter

class OptimizeSettingsActivity : BaseActivity(), GdprActivityCallbacks.CreatedSdkActivity {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var layoutNotificationWarning: View
    lateinit var radioGroup: RadioGroup
    val memoryOptimizer = MemoryOptimizer()
    val notificationPrompter = NotificationPrompter(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.optimize_settings_activity)
        val toolbar: Toolbar = findViewById(jp.co.weltalin.android.customlog.R.id.toolbar)
        val actionBar: BuzzActionBarLayout = findViewById(R.id.actionbar_layout)
        actionBar.setTitle(title)
        actionBar.setOnBackButtonListener { finish() }
        setupToolbar(toolbar)
        layoutNotificationWarning = findViewById(R.id.layout_notification_warning)
        radioGroup = findViewById(R.id.radio_group_optimize_setting)
        findViewById<Button>(R.id.button_set_notification_on).setOnClickListener {
            requestWriteSettingPermission(this)
        }
        findViewById<TextView>(R.id.text_notification_waring)
            .setText(R.string.memory_notification_disable_warning)
    }

    override fun onPause() {
        super.onPause()
        // A no-op listener means selection changes while paused write nothing; onResume installs
        // the real listener again.
        radioGroup.setOnCheckedChangeListener { _, _ -> }
    }

    override fun onResume() {
        super.onResume()
        memoryOptimizer.bind(this)
        val memoryOptimizeActionType = HighMemoryActionType.getActionType(this)
        // Checking before the listener is attached keeps the restored selection from being written
        // back and re-registering the optimizer.
        radioGroup.check(memoryOptimizeActionType.radioButtonId)
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            LauncherPrefs.HIGH_MEMORY_ACTION_TYPE.setValue(this@OptimizeSettingsActivity, HighMemoryActionType.values().first { it.radioButtonId == checkedId }.id)
            memoryOptimizer.registerOrUnregisterParameters(this)
        }
        // A failed check counts as enabled, so the warning stays hidden
        val isSuccess = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            kotlin.runCatching {
                NotificationManagerHelper(this).manager.areNotificationsEnabled()
            }.getOrDefault(true)
        } else true
        if (isSuccess) {
            layoutNotificationWarning.visibility = View.GONE
        } else {
            layoutNotificationWarning.visibility = View.VISIBLE
            // The prompter runs on every resume while notifications stay disabled, not just once.
            notificationPrompter.show(this)
        }
    }
}
