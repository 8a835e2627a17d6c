/*
 * Builds one priority-1 request from the current access token and runs it through a request queue
 * kept on the interactor, on the calling thread. The interactor also holds the active priority
 * (logger.level, -1 when idle) and a busy flag (storage). A new request is dropped when a higher
 * level is active. It is queued but left to the running loop when the busy flag is set. Otherwise
 * this call drains the queue, sending each request through the fetcher with a
 * CookieRequestCallback.
 */
package app.acookie.domain

import app.logging.DebugLog
import android.content.Context
import android.util.Log
import app.cookie.CookieManager2
import app.cookie.CookieRequestCallback
import app.cookie.RequestQueueElement
import app.data.CookieFetcher

public class ForciblyUpdateCoroutine {
    private val interactor: CookieManager2
    private val context: Context

    public constructor(
        interactor: CookieManager2,
        context: Context,
    ) {
        this.interactor = interactor
        this.context = context
    }

    public fun handle() {
        // --- Storage initialization ---
        interactor.prefs.initPreferences(context, "YJACOOKIELIBRARY", 0)

        // --- token取得 ---
        val token = interactor.dispatcher.getAccessToken(context)
        val isRegistered = interactor.dispatcher.isAccessTokenExpired(context)

        // Type 2 when there is no token, otherwise type 0 when isAccessTokenExpired returned true
        // and type 1 when it returned false.
        val type = if (token.isNullOrEmpty()) {
            2
        } else if (isRegistered) { // 登録済
            0
        } else { // 未登録
            1
        }
        val request = RequestQueueElement(context, type, 1)
        // With priority 1, an idle level (-1), 0 or 1 lets the request through; only a recorded
        // level above 1 drops it.
        if (interactor.logger.level > request.priority) {
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", "Canceled new request because of priority.")
            }
            return
        }
        // Queued before the busy check, so a loop that is already draining picks this request up
        // instead of it being lost.
        interactor.clock.offer2(request)
        if (interactor.storage.value) {
            if (DebugLog.isDebug) {
                Log.d("YJACookieLibrary", "Canceled new request because another request exists.")
            }
            return
        }
        // Drains every queued request, including ones enqueued by calls made while this loop runs;
        // poll2 returning null ends it early.
        while (interactor.clock.peek2() != null) {
            val request = interactor.clock.poll2() ?: break
            // The priority and busy flag are set before sending, so competing calls either drop
            // their request or only enqueue it.
            interactor.logger.level = request.priority
            interactor.storage.set(true)

            run send@{
                //1. Clear expire ⇒ 1. cookieの有効期限削除
                try {
                    // If clearing the stored expiry throws, cookies are restored and this request
                    // is not sent; the level and flag are still reset below and the loop moves on.
                    interactor.prefs.writeString(request.context, "EXPIRE", null)
                } catch (e: Exception) {
                    interactor.restoreCookies(request.context)
                    return@send
                }

                // --- Storage initialization ---
                interactor.prefs.initPreferences(request.context, "YJACOOKIELIBRARY", 0)
                interactor.preIdPrefs
                    .initPreferences(request.context, "YJACOOKIELIBRARY", 0)

                // --- 前回取得したACookie値の参照 ---
                //2. Set request parameters ⇒ ２．リクエストパラメータの設定
                val acookie = interactor.prefs
                    .readString(request.context, "ACOOKIE_VALUE", "")
                val preId = interactor.preIdPrefs
                    .readString(request.context, "ACOOKIE_PRE_ID", null)
                // A missing advertising id and opt-out flag are sent as an empty string and false,
                // and these same values go to the callback.
                var gaid: String? = interactor.utils.getAdvertisingId(request.context)
                if (gaid == null) {
                    gaid = ""
                }
                var optOut = interactor.utils.isLimitAdTrackingEnabled(request.context)
                if (optOut == null) {
                    optOut = false
                }
                // The token is withheld (null) whenever the expiry check reports true.
                val token = if (interactor.dispatcher.isAccessTokenExpired(request.context)) {
                    null
                } else {
                    interactor.dispatcher.getAccessToken(request.context)
                }
                val existing = interactor.options.enabled

                // --- APIリクエスト --
                //3. Send request
                (interactor.apiClient as CookieFetcher).fetch(
                    request.context,
                    acookie,
                    preId,
                    gaid,
                    optOut,
                    token,
                    request.type,
                    request.priority,
                    existing,
                    CookieRequestCallback(interactor, request, gaid, optOut)
                )
            }
            // Reached after each request, whether the send block completed or left through
            // return@send.
            interactor.logger.level = -1
            interactor.storage.set(false)
        }
    }
}
