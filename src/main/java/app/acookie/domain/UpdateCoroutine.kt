/*
 * Suspends for two seconds, then decides whether the stored cookie needs refreshing. It compares
 * the current advertising id and opt-out flag with the stored values and checks the stored expiry.
 * If a refresh is needed, it builds a priority-0 request and runs it through the queue on the
 * interactor. There, sessionStore.level holds the active priority (-1 when idle), dispatcher is
 * the busy flag and clock is the queue. The caller that finds the flag clear drains the queue,
 * sending each request through the fetcher with an ACookieCallback.
 */
package app.acookie.domain

import app.logging.DebugLog
import android.content.Context
import android.util.Log
import app.cookie.ACookieCallback
import app.cookie.ACookieManager
import app.cookie.RequestQueueElement
import app.data.CookieFetcher
import kotlinx.coroutines.delay

public class UpdateCoroutine {
    private val interactor: ACookieManager
    private val context: Context

    public constructor(
        interactor: ACookieManager,
        context: Context,
    ) {
        this.interactor = interactor
        this.context = context
    }

    public suspend fun handle() {
        // --- Storage initialization ---
        interactor.prefs.initPreferences(context, "YJACOOKIELIBRARY", 0)
        // Suspends rather than blocks, so handle must be called from a coroutine.
        delay(2000L)
        // --- ADID取得処理 ---
        val newGaid = interactor.networkClient.getAdvertisingId(context)
        // --- ADID拒否フラグ ---
        val newOptOut = interactor.networkClient.isLimitAdTrackingEnabled(context)
        // --- 前回のGAIDをget ---
        val oldGaid = interactor.prefs.readString(context, "GAID", null)
        // --- 前回のOptOutをget ---
        val oldOptOut = interactor.prefs.readBoolean(context, "OPTOUT", false)
        val expire = interactor.prefs.readLong(context, "EXPIRE", 0L)
        val cookieType = interactor.prefs.readInt(context, "TYPE", 0)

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
            return
        }
        val token = interactor.scope.getAccessToken(context)
        val isRegistered = interactor.scope.isAccessTokenExpired(context)

        // --- tokenType取得 (0:token有り & 登録済, 1:token有り & 未登録, 2:token無し) ---
        val noId = newGaid.isNullOrEmpty() || newGaid != oldGaid
        val noOptOut = (newOptOut == null || newOptOut != oldOptOut)
        // Token-based type when GAID and opt-out are unchanged (so the expiry passed) or the
        // stored TYPE is not 0: empty token gives 2, a false expiry check 1, a true one 0.
        // Otherwise, as for a changed GAID with stored TYPE 0, the type is 0.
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
        val request = RequestQueueElement(context, type, 0)
        // A priority-0 request is dropped whenever the active level is 1 or more, e.g. while a
        // priority-1 request is sending; at idle (-1) or level 0 it proceeds.
        if (interactor.sessionStore.level > request.priority) {
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", "Canceled new request because of priority.")
            }
            return
        }
        // Enqueued before the busy check, so a loop already draining picks it up rather than it
        // being lost.
        interactor.clock.offer2(request)
        if (interactor.dispatcher.value) {
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", "Canceled new request because another request exists.")
            }
            return
        }
        // Sends queued requests one at a time until poll2 returns null, including requests
        // enqueued by calls made during this loop.
        while (interactor.clock.peek2() != null) {
            val request = interactor.clock.poll2() ?: break
            interactor.sessionStore.level = request.priority
            // The level and busy flag are set before the send, so overlapping calls drop their
            // request or only enqueue it.
            interactor.dispatcher.set(true)

            run send@{
                //1. Clear expire ⇒ 1. cookieの有効期限削除
                try {
                    // If clearing the stored expiry throws, cookies are cleared and this request
                    // is skipped; the loop still resets its state below.
                    interactor.prefs.writeString(request.context, "EXPIRE", null)
                } catch (e: Exception) {
                    interactor.clearCookies(request.context)
                    return@send
                }

                // --- Storage initialization ---
                interactor.prefs.initPreferences(request.context, "YJACOOKIELIBRARY", 0)
                interactor.prefsPreId
                    .initPreferences(request.context, "YJACOOKIELIBRARY", 0)

                // --- 前回取得したACookie値の参照 ---
                //2. Set request parameters ⇒ ２．リクエストパラメータの設定
                val acookie = interactor.prefs
                    .readString(request.context, "ACOOKIE_VALUE", "")
                val preId = interactor.prefsPreId
                    .readString(request.context, "ACOOKIE_PRE_ID", null)
                // A missing id and opt-out flag become an empty string and false, and these same
                // values are passed to the callback.
                var gaid: String? = interactor.networkClient.getAdvertisingId(request.context)
                if (gaid == null) {
                    gaid = ""
                }
                var optOut = interactor.networkClient.isLimitAdTrackingEnabled(request.context)
                if (optOut == null) {
                    optOut = false
                }
                // The token is sent as null whenever the expiry check reports true.
                val token = if (interactor.scope.isAccessTokenExpired(request.context)) {
                    null
                } else {
                    interactor.scope.getAccessToken(request.context)
                }
                val existing = interactor.cookieApi.enabled

                // --- APIリクエスト --
                //3. Send request
                (interactor.cookieStore as CookieFetcher).fetch(
                    request.context,
                    acookie,
                    preId,
                    gaid,
                    optOut,
                    token,
                    request.type,
                    request.priority,
                    existing,
                    ACookieCallback(interactor, request, gaid, optOut, 0)
                )
            }
            // Runs after every request, whether the send block finished or left through
            // return@send.
            interactor.sessionStore.level = -1
            interactor.dispatcher.set(false)
        }
    }
}
