/*
 * Runs two FIDO checks in viewModelScope and publishes each Boolean answer as a Resource through
 * postResult into its own LiveData. The activity reads checkResultLiveData to decide on the
 * promotion screen and stateResultLiveData to choose between FIDO signing and refresh-token login.
 * The two results never share a channel, so one check's answer cannot trigger the other's
 * observer.
 */
package jp.co.weltalin.cybevio.sso

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.cybevio.sso.fido.FidoUtil
import kotlinx.coroutines.launch
import livedata.postResult
import livedata.Resource

class IssueRefreshTokenViewModel : ViewModel() {
    private val _checkResultLiveData = MutableLiveData<Resource<Boolean>>()
    val checkResultLiveData: LiveData<Resource<Boolean>> = _checkResultLiveData

    private val _stateResultLiveData = MutableLiveData<Resource<Boolean>>()
    val stateResultLiveData: LiveData<Resource<Boolean>> = _stateResultLiveData

    /**
     * Publishes whether the FIDO promotion should be displayed.
     */
    fun shouldDisPlayFidoPromotion(context: Context) {
        viewModelScope.launch {
            val shouldDisplay = FidoUtil.shouldDisplayPromotion(context)
            _checkResultLiveData.postResult(shouldDisplay)
        }
    }

    /**
     * Publishes whether FIDO can be used for reauthentication.
     */
    fun mayVerifyForFidoAvailable(context: Context) {
        viewModelScope.launch {
            val isAvailable = FidoUtil.mayVerifyAvailable(context)
            _stateResultLiveData.postResult(isAvailable)
        }
    }
}
