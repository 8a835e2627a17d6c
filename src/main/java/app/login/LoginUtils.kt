// This file uses Kotlin-internal library classes (kotlinx.coroutines/kotlin-stdlib/kotlin-reflect), which
// kotlinc only lets other modules reach with these diagnostics suppressed.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")
package app.login

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import com.android.settings.applications.PreferredSettingsUtils.PreferredApplication
import com.quabevik.aqua.launcher.buzzhome.R
import com.google.gson.internal.ObjectConstructor
import java.net.URLDecoder
import java.util.HashMap
import java.util.concurrent.ConcurrentSkipListMap
import jp.co.weltalin.cybevio.YJLoginManager
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ErrorReporter
import kotlinx.coroutines.internal.Symbol
import logging.ErrorLogger
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import app.sharedata.SaveCallback

/**
 * A single class acts as shared-data save callback, Gson object constructor, Kotlin reflection
 * error reporter and OkHttp cookie jar.
 */
open class LoginUtils() : SaveCallback, ObjectConstructor<Any>, ErrorReporter, CookieJar {
    /**
     * The ConstructorConstructor argument is ignored; this builds the same instance as the
     * no-argument constructor.
     */
    constructor(owner: com.google.gson.internal.ConstructorConstructor) : this()

    /**
     * open lets subclasses replace the login check; by default it asks YJLoginManager.
     */
    open fun isLoggedIn(context: Context): Boolean = YJLoginManager.isLoggedIn(context)

    /**
     * Each call returns a new empty ConcurrentSkipListMap. It keeps keys sorted, so keys must be
     * mutually comparable, and it rejects null keys and null values.
     */
    override fun construct() = ConcurrentSkipListMap<Any, Any>()

    /**
     * error() throws IllegalStateException, so any visibility the reflection reader cannot infer
     * stops the load.
     */
    override fun reportCannotInferVisibility(descriptor: CallableMemberDescriptor) {
        error("Cannot infer visibility for $descriptor")
    }

    /**
     * Requests never carry cookies. Since saveFromResponse below discards everything, this jar
     * keeps no cookie state.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> = emptyList()

    override fun reportIncompleteHierarchy(classDescriptor: ClassDescriptor, unresolvedSuperClasses: List<String>) {
        error("Incomplete hierarchy for class ${classDescriptor.name}, unresolved classes $unresolvedSuperClasses")
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) { }

    override fun onDone() { }

    companion object {
        @JvmStatic
        fun createHomeSettingsIntent(context: Context): Intent {
            val intent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
            }
            val filter = IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
            }
            val preferredAppType = PreferredApplication.PREFERRED_HOME
            val homeTitle = context.getString(R.string.default_home_settings_title_huawei)

            val prefSettingsIntent = Intent().apply {
                // NEW_TASK lets the intent be started from a non-activity context.
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setClassName("com.android.settings", "com.android.settings.Settings\$PreferredSettingsActivity")
                putExtra("preferred_app_type", preferredAppType)
                putExtra("preferred_app_intent", intent)
                putExtra("preferred_app_intent_filter", filter)
                putExtra("preferred_app_label", homeTitle)
                putExtra("preferred_app_package_name", context.packageName)
            }

            // Flags 0 means any matching activity counts, not only default ones.
            return if (context.packageManager.resolveActivity(prefSettingsIntent, 0) != null) {
                prefSettingsIntent
            } else {
                Intent(Settings.ACTION_HOME_SETTINGS)
            }
        }

        @JvmStatic
        fun isNonSafeMethod(method: String): Boolean =
            method != "GET" && method != "HEAD"

        @JvmStatic
        fun parseReferrer(referrer: String?): Map<String, String> =
            HashMap<String, String>().apply {
                try {
                    // "a=1&b=x%20y" gives {a=1, b="x y"}. Items without '=' are skipped, and
                    // "a=b=c" keeps only "b". On duplicate keys the last one wins. A decode error
                    // is logged, and pairs parsed before it are kept.
                    // No referrer stored (Referrer(null)) gives an empty map.
                    val items = referrer.orEmpty().split("&")
                    for (item in items) {
                        val itemPair = item.split("=")
                        if (itemPair.size >= 2)
                            this[itemPair[0]] = URLDecoder.decode(itemPair[1], "UTF-8")
                    }
                } catch (ex: Exception) {
                    ErrorLogger.log(ex)
                }
            }

        @JvmStatic
        fun parseQueryInto(key: String, referrer: MutableMap<String, String>) = referrer.apply {
            try {
                val value = referrer[key]
                if (value != null) {
                    val items = value.split("&")
                    for (item in items) {
                        val itemPair = item.split("=")
                        if (itemPair.size >= 2)
                            this[itemPair[0]] = itemPair[1]
                    }
                }
            } catch (ex: Exception) {
                // The exception is logged, and pairs written before it stay in the map.
                ErrorLogger.log(ex)
            }
        }

        /**
         * INSTANCE and DEFAULT are two separate objects, and instance starts as null.
         */
        val INSTANCE = LoginUtils()
        var instance: LoginUtils? = null

        val NO_VALUE = Symbol("NO_VALUE")
        /**
         * These are the OpenID Connect scope names for an ID token and basic profile claims.
         */
        val SCOPES = arrayOf("openid", "profile")
        val DEFAULT = LoginUtils()
    }
}
