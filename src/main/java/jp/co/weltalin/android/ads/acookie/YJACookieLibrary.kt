/*
 * Sets up cookie syncing and reads a stored cookie name and value, through static methods that
 * Java can also call. init must run first. It stores the context and debug flag on the registry's
 * syncer. Only when the context is an Application does it also register lifecycle callbacks and
 * install three init-step lambdas on the service monitor. update and updateForcibly start
 * coroutines on GlobalScope, while getValue and getValueWithName read directly from the
 * "YJACOOKIELIBRARY" store. Each of these four does nothing, or returns null, when the context
 * held by its registry object is null.
 */
package jp.co.weltalin.android.ads.acookie

import android.app.Application
import android.content.Context
import android.util.Log
import app.acookie.domain.ForciblyUpdateCoroutine
import app.acookie.domain.InitStepOneLambda
import app.acookie.domain.InitStepThreeLambda
import app.acookie.domain.InitStepTwoLambda
import app.acookie.domain.LoginObserverCallbacks
import app.acookie.domain.UpdateCoroutine
import app.acookie.registry.CookieRegistry
import app.cookie.GetValueOutput
import app.data.AppDataStore
import app.data.CookieStore
import app.data.StateHolder
import app.cookie.TextValue
import app.data.CallbackSet
import app.logging.DebugLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object YJACookieLibrary {

    /**
     * Initialize YJACookieLibrary.
     *
     * @param applicationContext Application context.
     * @param isDebug Debug mode is enabled when true.
     */
    @JvmStatic
    @JvmOverloads
    fun init(applicationContext: Context, isDebug: Boolean = false) {
        val syncer = CookieRegistry.cookieSyncer
        DebugLog.isDebug = isDebug
        syncer.settings.context = applicationContext
        // The listener is turned on only in debug mode, the same flag that controls DebugLog.
        syncer.listener.enabled = isDebug
        // With a context that is not an Application, the context and debug flag set above stay in
        // place, but no lifecycle callbacks or init steps are installed and only an error is
        // logged.
        if (applicationContext is Application) {
            applicationContext.registerActivityLifecycleCallbacks(LoginObserverCallbacks(syncer, applicationContext))
            (syncer.serviceMonitor as StateHolder).mutableState = CallbackSet(
                InitStepOneLambda(syncer, applicationContext),
                InitStepTwoLambda(syncer, applicationContext),
                InitStepThreeLambda(syncer, applicationContext)
            )
            val message = "Initialized. isDebug=$isDebug"
            // This message appears only when isDebug was true, whereas the failure message in the
            // else branch is always logged.
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", message)
            }
        } else {
            Log.e("YJACookieLibrary", "Failed to init YJACookieLibrary because context is not Application.")
        }
    }

    /**
     * Update acookie.
     */
    @JvmStatic
    fun update() {
        val manager = CookieRegistry.aCookieManager
        val context = manager.cookieDao.context
        // With no stored context, update returns without doing anything.
        if (context != null) {
            // The launched Job is discarded, so the update is tied to no lifecycle and the caller
            // cannot wait for it or cancel it.
            GlobalScope.launch { UpdateCoroutine(manager, context).handle() }
        }
    }

    @JvmStatic
    fun updateForcibly() {
        val manager = CookieRegistry.cookieManager2
        val context = manager.cookieStore.context
        if (context != null) {
            GlobalScope.launch { ForciblyUpdateCoroutine(manager, context).handle() }
        }
    }

    /**
     * Get acookie value
     *
     * @return acookie value
     */
    @JvmStatic
    fun getValue(): String? {
        val proxy = CookieRegistry.cookieStoreProxy
        val context = (proxy.first as CookieStore).context
        val dataStore = proxy.second as AppDataStore
        // Without a context, the preferences are never touched and the result is null.
        val output = if (context != null) {
            dataStore.initPreferences(context, "YJACOOKIELIBRARY", 0)
            val value = dataStore.readString(context, "ACOOKIE_VALUE", null)
            GetValueOutput(value)
        } else {
            GetValueOutput(null)
        }
        return output.value
    }

    /**
     * Get acookie name and value
     *
     * @return acookie name and value. For example, "cookie=val".
     */
    @JvmStatic
    fun getValueWithName(): String? {
        val provider = CookieRegistry.valueDataProvider
        val context = (provider.first as CookieStore).context
        val dataStore = provider.second as AppDataStore
        val result = if (context != null) {
            dataStore.initPreferences(context, "YJACOOKIELIBRARY", 0)
            val name = dataStore.readString(context, "ACOOKIE_NAME", null)
            // The name is checked before the value, so a stored value with no name still gives
            // null. For example, name "a" and value "b" give "a=b", but name "a" with an empty
            // value gives null.
            if (name.isNullOrEmpty()) {
                TextValue(null, 0)
            } else {
                val value = dataStore.readString(context, "ACOOKIE_VALUE", null)
                if (value.isNullOrEmpty()) TextValue(null, 0) else TextValue("$name=$value", 0)
            }
        } else {
            TextValue(null, 0)
        }
        return result.value
    }
}
