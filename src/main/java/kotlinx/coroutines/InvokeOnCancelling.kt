/*
 * Wraps a handler so repeated or concurrent calls run it at most once, by a compare-and-set of
 * _invoked from 0 to 1.
 */
package kotlinx.coroutines

import callback.UnaryCallback
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

class InvokeOnCancelling(@JvmField val handler: UnaryCallback<Throwable?, Unit>) : e1_2() {
    @Volatile
    private var _invoked = 0

    // Runs the handler only on the first invocation.
    override fun J(e: Throwable?) {
        if (invokedUpdater.compareAndSet(this, 0, 1)) handler.invoke(e)
    }

    companion object {
        /**
         * The updater finds _invoked by name, so that field must stay a volatile Int under that
         * name.
         */
        @JvmField
        val invokedUpdater: AtomicIntegerFieldUpdater<InvokeOnCancelling> = AtomicIntegerFieldUpdater.newUpdater(
            InvokeOnCancelling::class.java, "_invoked"
        )
    }

    override fun invoke(o: Throwable?) {
        J(o)
    }
}
