package gcm.registration

import android.annotation.SuppressLint
import android.content.Context
import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi
import app.display.PushNotificationHelper
import app.push.PushRegistration
import app.timedcache.TimeDeterminatedCache
import com.quabevik.appwidget.TaggedRunnable
import com.quabevik.aqua.homepackbuzz.client.api.response.GcmExtraData
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.common.util.ThreadPoolManager
import com.quabevik.common.util.TimberLog
import com.google.android.gms.gcm.GoogleCloudMessaging
import org.springframework.http.HttpMethod

/**
 * Push helper that talks to the server through the app's REST client; gcmExtraData is created on
 * demand by extraData.
 */
class GcmRegistrationManager(
        val pushRegistration: PushRegistration
) : PushNotificationHelper {
    var gcmExtraData: GcmExtraData? = null

    override fun fetchTokenAsync(context: Context): TimeDeterminatedCache<String> {
        return LoggerConfig(context)
    }

    override fun storeToken(token: String) {
        val restClient =
                (LauncherApplication.AppRuntime.requireInstance()
                        .homepackbuzzClient.api as DefaultHomepackbuzzClientApi).restTemplate
        // The token fills the {id} placeholder of the URI template; no body is sent or read.
        restClient.exchange(
                "https:/gcm/removeRegistrationId?id={id}", HttpMethod.GET,
                null, Void::class.java, token)
    }

    override fun getExtraData(): GcmExtraData {
        // Created on first read and kept, so later reads return the same instance.
        if (gcmExtraData == null) {
            gcmExtraData = GcmExtraData()
        }
        return gcmExtraData!!
    }

    @SuppressLint("MissingPermission")
    override fun showNotification(
            context: Context, token: String, hasToEnableSound: Boolean) {
        val task = ShowNotificationTask(context, this, hasToEnableSound)
        // Runs on the network executor, not on the caller's thread.
        ThreadPoolManager.getNetworkExecutor().execute(task)
    }

    @SuppressLint("MissingPermission")
    override fun cancelNotifications(context: Context) {
        ThreadPoolManager.getNetworkExecutor().execute(TaggedRunnable(this, 3))
    }

    /**
     * Registers this device with the push SDK (GCM) under apiKey, off the caller's thread, and
     * hands the registration id to onRegistered, as GCMPushServiceController.registerService does.
     */
    fun register(context: Context?, apiKey: String?, forced: Boolean) {
        pushWork.execute {
            try {
                val registrationId = GoogleCloudMessaging.getInstance(context).register(apiKey)
                pushRegistration.onRegistered(registrationId, forced)
            } catch (e: Exception) {
                TimberLog.e("PushService", e)
            }
        }
    }

    /** Drops the GCM registration off the caller's thread, then reports onUnregistered. */
    fun unregister(context: Context?) {
        pushWork.execute {
            try {
                GoogleCloudMessaging.getInstance(context).unregister()
                pushRegistration.onUnregistered()
            } catch (e: Exception) {
                TimberLog.e("PushService", e)
            }
        }
    }

    companion object {
        /**
         * Registering and unregistering run one at a time, in the order asked: a key change drops the old
         * registration (on the service too) before the new one is stored.
         */
        private val pushWork = java.util.concurrent.Executors.newSingleThreadExecutor()
    }

    override fun clearToken(oldToken: String) {
        val serviceProvider = LauncherApplication.AppRuntime.requireInstance().homepackbuzzClient.api
        // Reads through getExtraData, so the data is created here if it was never read before.
        val data = getExtraData()
        val apiClient = serviceProvider as DefaultHomepackbuzzClientApi
        apiClient.updateGcmExtraData(
                data!!.newCopy())
    }
}
