package app.acookie.domain

import android.content.Context
import app.cookie.CookieSyncer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * On invoke, starts a GlobalScope coroutine (InitStateSuspendLambda) that queues a priority-1
 * request typed from the token, as the other two steps do.
 */
public class InitStepThreeLambda : () -> Unit {
    internal val interactor: CookieSyncer
    internal val context: Context

    public constructor(
        interactor: CookieSyncer,
        context: Context,
    ) {
        this.interactor = interactor
        this.context = context
    }

    override fun invoke() {
        @Suppress("UNCHECKED_CAST")
        GlobalScope.launch(block = InitStateSuspendLambda(this, null) as suspend CoroutineScope.() -> Unit)
    }
}
