package livedata

/**
 * The state of a background request published through LiveData: still running, done with a
 * value, or failed with an exception.
 */
sealed class Resource<out T> {
    object Loading : Resource<Nothing>()

    data class Success<out T>(val value: T) : Resource<T>()

    data class Error(val value: Throwable) : Resource<Nothing>()
}
