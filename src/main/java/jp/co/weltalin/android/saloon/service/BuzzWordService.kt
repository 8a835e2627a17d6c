/*
 * Refreshes the trending words in the background and publishes each successful result on the theme
 * event bus.
 */
package jp.co.weltalin.android.saloon.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.event.ThemeEventBus
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.service.JobId
import jp.co.weltalin.android.saloon.processor.buzz.word.BuzzWordProcessor

class BuzzWordService : JobIntentService() {
    public override fun onHandleWork(intent: Intent) {
        val result = BuzzWordProcessor(
            applicationContext,
            LauncherApplication.AppRuntime.requireInstance().userAgent
        ).process() ?: return

        // Reached only when process() returned a result; a failed load publishes nothing, so
        // subscribers receive no event.
        ThemeEventBus.themeSubject.onNext(result)
    }

    companion object {
        @JvmStatic
        fun enqueueRefresh(context: Context) {
            // The intent carries no action or extras; the processor's stored access time decides
            // whether the API is called.
            enqueueWork(
                context,
                ComponentName(context.packageName, BuzzWordService::class.java.name),
                JobId.idOf(BuzzWordService::class.java),
                Intent(context, BuzzWordService::class.java)
            )
        }
    }
}
