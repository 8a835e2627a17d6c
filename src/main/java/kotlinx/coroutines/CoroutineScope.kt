/*
 * A scope is anything that supplies a CoroutineContext through g0.
 */
package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

interface CoroutineScope {
    fun g0(): CoroutineContext
}
