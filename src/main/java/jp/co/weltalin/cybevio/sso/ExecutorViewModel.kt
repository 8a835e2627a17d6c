/*
 * Runs the switch-cookie issue and reports Loading, then Success or Error, as one-shot events on
 * result. Callers run issueCookie through the single-thread executor, which is shut down when the
 * ViewModel is cleared.
 */
package jp.co.weltalin.cybevio.sso

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import util.Event
import livedata.Resource

internal class ExecutorViewModel(app: Application) : AndroidViewModel(app) {

    private val mutableResult = MutableLiveData<Event<Resource<Unit>>>()

    val result: LiveData<Event<Resource<Unit>>> = mutableResult

    val executor: Executor = Executors.newSingleThreadExecutor()

    /**
     * Issues the login cookie on the calling (executor) thread and publishes Loading, then
     * Success or the failure.
     */
    fun issueCookie() {
        mutableResult.postValue(Event(Resource.Loading))
        try {
            IssueCookieHelper.issueSwitchCookie(getApplication())
            mutableResult.postValue(Event(Resource.Success(Unit)))
        } catch (e: Exception) {
            // Any exception, including IssueCookieException, is delivered as an Error result
            // instead of being rethrown.
            mutableResult.postValue(Event(Resource.Error(e)))
        }
    }

    /**
     * shutdown lets a running or queued task finish but accepts no new tasks.
     */
    override fun onCleared() {
        (executor as? ExecutorService)?.shutdown()
        super.onCleared()
    }
}
