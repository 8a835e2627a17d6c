package livedata

import androidx.lifecycle.MutableLiveData
import util.Event

/** Publishes a finished request's value. */
fun <T> MutableLiveData<Resource<T>>.postResult(value: T) {
    postValue(Resource.Success(value))
}

/** Marks the request as running again, before its new result arrives. */
fun <T> MutableLiveData<Event<Resource<T>>>.reset() {
    postValue(Event(Resource.Loading))
}

fun <T> MutableLiveData<Event<Resource<T>>>.postSuccess(value: T) {
    postValue(Event(Resource.Success(value)))
}

fun <T> MutableLiveData<Event<Resource<T>>>.postError(error: Throwable) {
    postValue(Event(Resource.Error(error)))
}
