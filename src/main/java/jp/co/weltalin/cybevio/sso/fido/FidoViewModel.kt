/*
 * Exposes a read-only LiveData of Event-wrapped string Resource results, backed by a private
 * mutable holder so only this class can set it.
 */
package jp.co.weltalin.cybevio.sso.fido

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import util.Event
import livedata.Resource

class FidoViewModel(app: Application) : AndroidViewModel(app) {
    companion object

    private val mutableResult = MutableLiveData<Event<Resource<String>>>()

    val result: LiveData<Event<Resource<String>>> = mutableResult
}
