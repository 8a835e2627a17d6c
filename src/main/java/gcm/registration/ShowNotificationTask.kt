package gcm.registration

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.quabevik.common.util.TimberLog

/**
 * Gets this device's push token from Firebase Messaging (it blocks, so it runs on a worker thread)
 * and hands it to the push registration; a failure is logged and nothing is registered.
 */
class ShowNotificationTask(
    val context: Context,
    val manager: GcmRegistrationManager,
    val force: Boolean
) : Runnable {
    override fun run() {
        try {
            val token = Tasks.await(FirebaseMessaging.getInstance().token)
            manager.pushRegistration.onRegistered(token, force)
        } catch (e: Exception) {
            TimberLog.e("PushService", "", e)
        }
    }
}
