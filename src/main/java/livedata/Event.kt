package livedata

import androidx.lifecycle.Observer

/**
 * A LiveData value that is to be handled once: after getContentIfNotHandled has returned it, a
 * re-delivery (e.g. after a configuration change) returns null.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    fun peekContent(): T = content
}

/**
 * Observes Event values and passes each content to the callback once.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
