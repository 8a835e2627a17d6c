/*
 * Each activity resume does two things. It attaches the stored login observer to the login
 * manager's LiveData once. It also launches a background check of the advertising id, opt-out flag
 * and cookie expiry. Only when that check finds a change or an expired cookie is a priority-0
 * request built and handed to state.processQueue. The LiveData is kept on the StateHolder, so
 * later resumes skip registering again.
 */
package app.acookie.domain

import app.logging.DebugLog
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LiveData
import app.cookie.CookieSyncer
import app.cookie.RequestQueueElement
import app.data.StateHolder
import jp.co.weltalin.cybevio.YJLoginManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

public class LoginObserverCallbacks : Application.ActivityLifecycleCallbacks {
    private val state: CookieSyncer
    private val context: Context

    public constructor(state: CookieSyncer, context: Context) {
        this.state = state
        this.context = context
    }

    /**
     * Only onActivityResumed does any work; the other callbacks satisfy the interface and are
     * empty.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        val monitor = state.serviceMonitor as StateHolder
        run observer@{
            // Without an observer there is nothing to attach, but the advertising-id check below
            // still runs.
            if (monitor.mutableState == null) {
                Log.w("YJACookieLibrary", "Login observer is not set.")
            } else if (monitor.liveState == null) { // --- ログイン状態取得 ---
                val liveData: LiveData<Map<String, Any>>
                try {
                    // The manager is reached by reflection, getInstance then getLiveData, so a
                    // lookup failure is caught as ReflectiveOperationException and ends only this
                    // block.
                    val kotlinClass = YJLoginManager::class
                    val javaClass = kotlinClass.java
                    val method = javaClass.getMethod("getInstance")
                    val loginManagerInstance = method.invoke(null)
                    val liveDataMethod = loginManagerInstance.javaClass.getMethod("getLiveData")
                    liveData = liveDataMethod.invoke(loginManagerInstance) as LiveData<Map<String, Any>>
                    // Stored before observeForever, so if observing then fails the LiveData is
                    // still recorded and no later resume retries.
                    monitor.liveState = liveData
                } catch (e: ReflectiveOperationException) {
                    if (DebugLog.isDebug) {
                        Log.d("YJACookieLibrary", "Failed to start login observer.")
                    }
                    return@observer
                }
                try {
                    // observeForever has no lifecycle owner, so the observer stays attached until
                    // removeObserver is called; lifecycle callbacks run on the main thread, which
                    // observeForever requires.
                    liveData
                        .observeForever((monitor.mutableState)!!)
                    if (DebugLog.isDebug) {
                        Log.d("YJACookieLibrary", "Login observer started.")
                    }
                } catch (e: NullPointerException) {
                    if (DebugLog.isDebug) {
                        Log.d("YJACookieLibrary", "Failed to start login observer.")
                    }
                }
            }
        }
        GlobalScope.launch {
            // --- Storage initialization ---
            state.storage.initPreferences(context, "YJACOOKIELIBRARY", 0)
            // Waits two seconds before reading the ids, suspending without blocking the main
            // thread.
            delay(2000L)
            // --- ADID取得処理 ---
            val newGaid = state.idProvider.getAdvertisingId(context)
            // --- ADID拒否フラグ ---
            val newOptOut = state.idProvider.isLimitAdTrackingEnabled(context)
            // --- 前回のGAIDをget ---
            val oldGaid = state.storage.readString(context, "GAID", null)
            // --- 前回のOptOutをget ---
            val oldOptOut = state.storage.readBoolean(context, "OPTOUT", false)
            val expire = state.storage.readLong(context, "EXPIRE", 0L)
            val cookieType = state.storage.readInt(context, "TYPE", 0)

            // 4. If GAID and OptOut are unchanged and not expired, acookie is not updated ⇒ ４．ADIDに変化無く期限内のときは、cookieを更新しない
            if (!newGaid.isNullOrEmpty() &&
                newGaid == oldGaid &&
                newOptOut != null &&
                newOptOut == oldOptOut &&
                (System.currentTimeMillis() / 1000) <= expire
            ) {
                // ADID hasn't been changed.
                if (DebugLog.isDebug) {
                    Log.d("YJACookieLibrary", "No request required.")
                }
                return@launch
            }
            val token = state.scheduler.getAccessToken(context)
            val isRegistered = state.scheduler.isAccessTokenExpired(context)

            // --- tokenType取得 (0:token有り & 登録済, 1:token有り & 未登録, 2:token無し) ---
            val noId = newGaid.isNullOrEmpty() || newGaid != oldGaid
            val noOptOut = (newOptOut == null || newOptOut != oldOptOut)
            // Unchanged GAID and opt-out reach here only once the expiry has passed, so the type
            // follows the token, as it also does when the stored TYPE is not 0. For example, a new
            // GAID with stored TYPE 0 gives type 0 whatever the token.
            val type = if ((!noId && !noOptOut) || (cookieType != 0)) {
                if (token.isNullOrEmpty()) {
                    2
                } else if (!isRegistered) { // 未登録
                    1
                } else { // 登録済
                    0
                }
            } else {
                0
            }
            // Priority 0, below the priority-1 requests built by the init steps.
            val request = RequestQueueElement(context, type, 0)
            state.processQueue(request)
        }
    }
}
