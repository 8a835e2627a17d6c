/*
 * Contract for push messaging: storing or clearing a token, fetching one asynchronously as a
 * TimeDeterminatedCache, showing or cancelling notifications, and reading GcmExtraData.
 */
package app.display

import android.content.Context
import app.timedcache.TimeDeterminatedCache
import com.quabevik.aqua.homepackbuzz.client.api.response.GcmExtraData

interface PushNotificationHelper {
    fun storeToken(token: String)
    fun showNotification(context: Context, message: String, showFeedback: Boolean)
    fun fetchTokenAsync(context: Context): TimeDeterminatedCache<String>
    fun getExtraData(): GcmExtraData
    fun clearToken(token: String)
    fun cancelNotifications(context: Context)
}
