package jp.co.weltalin.cybevio.sso

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.a_2
import androidx.lifecycle.p_2
import util.Event
import util.TaskResult

internal class LoginStatusViewModel(app: Application) : a_2(app) {

    /**
     * The check result and the state result are kept as separate streams. Only read-only LiveData
     * is exposed, so values can be set only inside this class.
     */
    private val checkResult = p_2<Event<TaskResult<Boolean>>>()

    internal val checkResultLiveData: LiveData<Event<TaskResult<Boolean>>> = checkResult

    private val stateResult = p_2<Event<TaskResult<Boolean>>>()

    internal val stateResultLiveData: LiveData<Event<TaskResult<Boolean>>> = stateResult
}
