/*
 * Every call to a or invoke reaches the wrapped handler with the possibly null throwable; toString
 * adds the handler class and identity hash.
 */
package kotlinx.coroutines

import callback.UnaryCallback

class InvokeOnCancel(
    @JvmField val handler: UnaryCallback<Throwable?, Unit>
) : g() {
    override fun a(e: Throwable?) { handler.invoke(e) }

    override fun invoke(o: Throwable?) {
        handler.invoke(o)
    }

    override fun toString() = "InvokeOnCancel[${c0_2.classSimpleName(handler)}@${c0_2.hexAddress(this)}]"
}
