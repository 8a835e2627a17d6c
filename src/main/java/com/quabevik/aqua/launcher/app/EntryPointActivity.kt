/*
 * Forwards each launch to this package's home activity and then closes itself, marking whether the
 * launch came from another app. Launches started through launchEntryPoint carry false for that
 * flag. Any other intent without the extra, or a null intent, counts as coming from another app.
 */
package com.quabevik.aqua.launcher.app

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.launcher.home.core.entry.LaunchTracker
import app.util.LauncherUtils
import timber.log.Timber

/**
 * 홈 activity 로 intent 를 전달하는 entry point activity.
 */
class EntryPointActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LaunchTracker.track(this)

        try {
            val intent = Intent(Intent.ACTION_MAIN).also {
                it.addCategory(Intent.CATEGORY_HOME)
                it.setPackage(packageName)
                it.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                it.putExtra(EXTRA_IS_START_FROM_OTHER_APP, isStartedFromOtherApp(intent))

                // Incoming extras are copied after the flag, so an incoming value under the same
                // key replaces it, though that is the same value read from the incoming intent
                // anyway.
                intent.extras?.let { extras -> it.putExtras(extras) }
            }

            startActivity(intent)
        } catch (e: Exception) {
            Timber.d(e)
        }

        // finish runs even when startActivity throws, since the exception is only logged.
        finish()
    }

    companion object {
        val EXTRA_IS_START_FROM_OTHER_APP = "is_start_from_other_app"

        /**
         * entry point activity 를 시작하는 intent 가 다른 앱에서 전송된 것인지를 확인한다.
         */
        fun isStartedFromOtherApp(intent: Intent?) = intent?.getBooleanExtra(EXTRA_IS_START_FROM_OTHER_APP, true) ?: true

        fun launchEntryPoint(context: Context) {
            val intent = Intent().also() {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.putExtra(EXTRA_IS_START_FROM_OTHER_APP, false)
                it.setComponent(ComponentName(context.packageName, EntryPointActivity::class.java.name))
            }

            LauncherUtils.startActivity(context, intent, true)
        }
    }
}
