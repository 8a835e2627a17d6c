/*
 * Base coroutine that is its own Job, the Continuation receiving its result, and a scope whose
 * context holds itself. resumeWith converts the Result, passes it to Z and, unless told to wait
 * for children, to s0; d0 sends an s_2 state to t0 and anything else to v0.
 */
package kotlinx.coroutines

import intentutil.IntentUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

abstract class AbstractCoroutine<in T>(
    parentContext: CoroutineContext,
    initParentJob: Boolean,
    active: Boolean
) : JobSupport(active), Continuation<T>, CoroutineScope {
    init {
        // Runs before context is assigned, since Kotlin runs initializers in declaration order.
        if (initParentJob) V(parentContext[d1_2.b_2])
    }

    override fun F(): String = "${this.javaClass.simpleName} was cancelled"

    final override val context: CoroutineContext = parentContext.plus(this)

    override fun g0(): CoroutineContext = context

    override fun a(): Boolean = super.a()

    final override fun d0(o: Any?) {
        @Suppress("UNCHECKED_CAST")
        if (o is s_2) t0(o.a, o.a()) else v0(o as T)
    }

    open fun t0(cause: Throwable, handled: Boolean) {}
    open fun v0(value: T) {}

    final override fun T(cause: Throwable) {
        handleCoroutineException(context, cause)
    }

    final override fun resumeWith(result: Result<T>) {
        val state = Z(IntentUtils.toState(result, null, 1))
        if (state === c0_2.COMPLETING_WAITING_CHILDREN) return
        s0(state)
    }

    open fun s0(value: Any?) { y(value) }

    override fun a0(): String = super.a0()
}
