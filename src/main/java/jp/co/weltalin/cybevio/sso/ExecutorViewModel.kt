package jp.co.weltalin.cybevio.sso

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import util.Event
import util.TaskResult

internal class ExecutorViewModel(app: Application) : AndroidViewModel(app) {

    private val mutableResult = MutableLiveData<Event<TaskResult<Unit>>>()

    val result: LiveData<Event<TaskResult<Unit>>> = mutableResult

    /**
     * There is one background thread, so queued tasks run in order and never in parallel.
     */
    val executor: Executor = Executors.newSingleThreadExecutor()
}
