/*
 * On invoke, launches a GlobalScope coroutine that derives a request type from the access token
 * and hands a priority-1 request to interactor.processQueue.
 */
package app.acookie.domain

import android.content.Context
import app.cookie.CookieSyncer
import app.cookie.RequestQueueElement
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

public class InitStepTwoLambda : () -> Unit {
    private val interactor: CookieSyncer
    private val context: Context

    public constructor(
        interactor: CookieSyncer,
        context: Context,
    ) {
        this.interactor = interactor
        this.context = context
    }

    override fun invoke() {
        // Runs detached from any lifecycle, so invoke returns immediately.
        GlobalScope.launch {
            val token = interactor.scheduler.getAccessToken(context)
            val isRegistered = interactor.scheduler.isAccessTokenExpired(context)
            // An empty or null token gives type 2, a true expiry check gives 0, a false one gives
            // 1.
            val type = if (token.isNullOrEmpty()) {
                2
            } else if (isRegistered) { // 登録済
                0
            } else { // 未登録
                1
            }
            interactor.processQueue(RequestQueueElement(context, type, 1))
        }
    }
}
