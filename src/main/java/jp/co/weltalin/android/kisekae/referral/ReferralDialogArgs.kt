/*
 * Groups values passed together as one argument: a session id, a fragment manager and a client
 * API, plus a nullable database and preferences store.
 */
package jp.co.weltalin.android.kisekae.referral

import androidx.fragment.app.FragmentManager
import androidx.room.e_2
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi
import app.data.CookieStore

class ReferralDialogArgs(
    val sessionId: Long,
    val database: e_2?,
    val fragmentManager: FragmentManager,
    val homepackbuzzClientApi: HomepackbuzzClientApi,
    val preferences: CookieStore?
)
