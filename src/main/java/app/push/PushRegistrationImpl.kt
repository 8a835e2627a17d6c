/*
 * Manages push service registration and keeps its id and access times in a multi-process
 * SharedPreferences file. startRegisterForced fetches the app token once through the GCM helper
 * and, at most once a day unless forced, hands a RegistrationCallback to that pending token.
 * onRegistered stores the service id and queues registerTask on the network executor, at most once
 * every three days unless the id changed or the call is forced. ConnectivityReceiver retries
 * registration when the network comes back.
 */
package app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.text.TextUtils
import androidx.room.s_2
import app.display.PushNotificationHelper
import app.timedcache.TimeDeterminatedCache
import com.quabevik.appwidget.TaggedRunnable
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.common.util.ThreadPoolManager
import com.quabevik.common.util.TimberLog
import gcm.registration.GcmRegistrationManager
import java.util.Calendar
import java.util.concurrent.TimeUnit

class PushRegistrationImpl : PushRegistration {

    val unregisterTask: Runnable = TaggedRunnable(this, 19)
    val registerTask: Runnable = s_2(this, 24)
    val tokenProvider: PushNotificationHelper
    /** Registers with the push SDK and reports back here; the same GCM helper as tokenProvider. */
    @JvmField
    val pushClient: GcmRegistrationManager
    val prefs: SharedPreferences =
        LauncherApplication.instance.getSharedPreferences("push_service_prefs", Context.MODE_MULTI_PROCESS)
    val receiver: ConnectivityReceiver
    /**
     * Epoch millis of the last accepted startRegisterForced pass; starting at 0 lets the first
     * call always pass the one-day check.
     */
    var lastRegisterTime: Long = 0
    /**
     * Epoch millis of the last accepted onRegistered; like lastRegisterTime, it lives only in
     * memory and restarts at 0 with each new instance.
     */
    var lastRegisteredTime: Long = 0
    var pendingToken: TimeDeterminatedCache<String>? = null
    var token: String? = null

    init {
        pushClient = GcmRegistrationManager(this)
        tokenProvider = pushClient
        receiver = ConnectivityReceiver()
        receiver.owner = this
    }

    @Synchronized
    override fun onUnregistered() {
        TimberLog.d("PushService", "onServiceUnregistered()")
        // On the push client's worker, before its next registration: the dropped id is the one stored now.
        unregisterTask.run()
    }

    override fun onLauncherAccessed() {
        val date = Calendar.getInstance().getTime()
        tokenProvider.getExtraData().setDateLauncherAccessed(date)

        val editor = prefs.edit()
        editor.putLong("push_service_launcher_access_time", date.time)
        editor.apply()
    }

    override fun onServiceAccessed() {
        val date = Calendar.getInstance().getTime()
        tokenProvider.getExtraData().setDateServiceAccessed(date)

        val editor = prefs.edit()
        editor.putLong("push_service_homepackbuzz_access_time", date.time)
        editor.apply()
    }

    @Synchronized
    override fun onRegistered(serviceId: String?, force: Boolean) {
        // A null id throws here, so callers must pass one; an empty id is allowed and stored but
        // does not count as a change.
        serviceId!!
        TimberLog.d("PushService", "onServiceRegistered()=$serviceId")
        val oldServiceId: String? = storedId
        val idChanged = !TextUtils.isEmpty(serviceId) && serviceId != oldServiceId
        val isForced = idChanged || force
        val time = System.currentTimeMillis()
        // Example: accepted at day 0, then called at day 2 with the same id and force false: 0 + 3
        // days is not before day 2, so the call is only logged. A new non-empty id at day 2 passes
        // at once.
        if (lastRegisteredTime + THREE_DAYS_MILLIS < time || isForced) {
            lastRegisteredTime = time
            storeId(serviceId)
            ThreadPoolManager.getNetworkExecutor().execute(registerTask)
        } else {
            TimberLog.d("PushService", "ignore register push service id too often called")
        }
    }

    override fun startRegister(context: Context?) {
        startRegisterForced(context, false)
    }

    override fun startRegisterForced(context: Context?, force: Boolean) {
        TimberLog.d("PushService", "start register.....isForce=" + force)

        try {
            // 1. get app token
            if (pendingToken == null) {
                // When no token is pending yet and context is null, context!! throws, and the
                // catch below only logs the exception.
                pendingToken = tokenProvider.fetchTokenAsync(context!!)
            }

            if (token == null) {
                // Once non-null, the token is kept and is not refreshed by later calls.
                token = pendingToken?.awaitData()
            }

            val time: Long = System.currentTimeMillis()

            // 2. register at most once a day unless forced
            if (lastRegisterTime + ONE_DAY_MILLIS < time || force) {
                lastRegisterTime = time
                pendingToken?.requestData(
                    RegistrationCallback(
                        this,
                        context,
                        force
                    )
                )
            } else {
                TimberLog.d("PushService", "ignore register too often called")
            }
        } catch (e: Exception) {
            TimberLog.e("PushService", "", e)
        }
    }

    @get:Synchronized
    val storedId: String?
        get() = prefs.getString("push_service_id", null)

    @Synchronized
    fun storeId(id: String?) {
        val editor = prefs.edit()
        editor.putString("push_service_id", id)
        // apply writes to disk asynchronously, but later reads through the same prefs object in
        // this process already see the new id.
        editor.apply()
    }

    class ConnectivityReceiver : BroadcastReceiver() {
        var owner: PushRegistration? = null

        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without this extra counts as connected, because the default is false.
            val isNetworkDisabled: Boolean =
                intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
            if (!isNetworkDisabled) {
                // The receiver unregisters itself before retrying, so one registration of it leads
                // to at most one retry.
                context.unregisterReceiver(this)
                owner?.startRegister(context)
            }
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
        @JvmField
        val ONE_DAY_MILLIS: Long = TimeUnit.DAYS.toMillis(1)
        @JvmField
        val THREE_DAYS_MILLIS: Long = TimeUnit.DAYS.toMillis(3)
    }
}
