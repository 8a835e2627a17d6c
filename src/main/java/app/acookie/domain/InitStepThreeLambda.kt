package app.acookie.domain

import android.content.Context
import app.cookie.CookieSyncer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Invoking only starts an empty GlobalScope coroutine. Nothing is read or queued.
 */
public class InitStepThreeLambda : () -> Unit {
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
        GlobalScope.launch {
        }
    }
}
