package jp.co.weltalin.cybevio.sso

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.a_2
import androidx.lifecycle.p_2
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import util.Event
import util.TaskResult

internal class ExecutorViewModel(app: Application) : a_2(app) {

    private val mutableResult = p_2<Event<TaskResult<Unit>>>()

    val result: LiveData<Event<TaskResult<Unit>>> = mutableResult

    /**
     * There is one background thread, so queued tasks run in order and never in parallel.
     */
    val executor: Executor = Executors.newSingleThreadExecutor()
}
