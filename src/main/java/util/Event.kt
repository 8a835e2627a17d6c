package util

/** A LiveData value handed out once; the login screens call the one-shot wrapper by this name. */
typealias Event<T> = oneshot.SingleUseValue<T>
