/*
 * Holds two one-shot Boolean result streams, a check result and a state result. Each is mutable
 * only inside this class and exposed to observers as read-only LiveData.
 */
package jp.co.weltalin.cybevio.sso

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import util.Event
import livedata.Resource

internal class LoginStatusViewModel(app: Application) : AndroidViewModel(app) {

    private val checkResult = MutableLiveData<Event<Resource<Boolean>>>()

    internal val checkResultLiveData: LiveData<Event<Resource<Boolean>>> = checkResult

    private val stateResult = MutableLiveData<Event<Resource<Boolean>>>()

    internal val stateResultLiveData: LiveData<Event<Resource<Boolean>>> = stateResult
}
