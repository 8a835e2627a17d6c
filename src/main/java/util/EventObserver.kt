package util

import androidx.lifecycle.Observer

/** Passes each one-shot value to onEvent the first time it is observed; later deliveries are skipped. */
class EventObserver<T>(private val onEvent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.take()?.let(onEvent)
    }
}
