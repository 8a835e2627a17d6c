package shared.lib.android.util.web.intent

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

object IntentLauncher {
    /** Starts the intent; false when no activity handles it. */
    @JvmStatic
    fun launch(context: Context, intent: Intent): Boolean = try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
