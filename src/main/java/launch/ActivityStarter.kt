package launch

import android.content.Context
import android.content.Intent

/**
 * Starts an activity of the app from the given context.
 */
object ActivityStarter {
    @JvmStatic
    fun start(context: Context, intent: Intent) {
        context.startActivity(intent)
    }
}
