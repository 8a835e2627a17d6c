// This file uses Kotlin-internal library classes (kotlinx.coroutines/kotlin-stdlib/kotlin-reflect), which
// kotlinc only lets other modules reach with these diagnostics suppressed.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")
package app.acookie.domain

import app.cookie.RequestQueueElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body created anew by create for each run; it keeps only the shared holder, whose
 * interactor and context supply everything the body reads.
 */
internal class InitStateSuspendLambda(
    val holder: InitStepThreeLambda,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<Any?, Any?, Any?> {
    /**
     * Set by create from the first argument of invoke; invokeSuspend never reads it.
     */
    lateinit var scope: CoroutineScope

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val value = holder.interactor.scheduler.getAccessToken(holder.context)
        val hasValue = holder.interactor.scheduler.isAccessTokenExpired(holder.context)

        // Checks run in order, so a null or empty token gives 2 whatever isAccessTokenExpired
        // returns; otherwise 1 when isAccessTokenExpired is false and 0 when it is true.
        val status: Int =
            when {
                value.isNullOrEmpty() ->
                    2

                !hasValue ->
                    1

                else ->
                    0
            }

        holder.interactor.processQueue(
            RequestQueueElement(
                holder.context,
                status,
                1,
            ),
        )

        // The body never suspends, so it completes with Unit on its first call.
        return Unit
    }

    override fun create(
        value: Any?,
        completion: Continuation<*>,
    ): Continuation<Unit> =
        InitStateSuspendLambda(holder, completion as Continuation<Any?>).apply { this.scope = value as CoroutineScope }

    /**
     * Each call builds a fresh instance through create and runs its body at once on the calling
     * thread with a successful Unit result.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? = (create(p1, p2 as Continuation<*>) as InitStateSuspendLambda).invokeSuspend(Result.success(Unit))
}
