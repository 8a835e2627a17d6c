/*
 * Holds the state of a multi-step install screen. Callers set entryProvider, and updateStep then
 * publishes the current step through step. Three one-shot event streams carry navigation,
 * icon-display and selection requests to observers, and each is exposed both as a mutable JvmField
 * and as a read-only LiveData view of the same object.
 */
package app.brinelor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quabevik.aqua.launcher.app.brinelor.FenrevioEntry
import com.quabevik.aqua.launcher.app.brinelor.TutorialIconData
import oneshot.SingleUseValue

/**
 * ホームパック導入画面で使用するためのViewModel。
 */
class FenrevioInstallViewModel : ViewModel() {

    var entryProvider: (() -> FenrevioEntry)? = null
    private val stepState = MutableLiveData<Int>()
    val step: LiveData<Int> = stepState
    @JvmField val navigateEvent = MutableLiveData<SingleUseValue<Unit>>()
    val navigate: LiveData<SingleUseValue<Unit>> = navigateEvent
    @JvmField val showEvent = MutableLiveData<SingleUseValue<TutorialIconData>>()
    val show: LiveData<SingleUseValue<TutorialIconData>> = showEvent
    @JvmField val selectEvent = MutableLiveData<SingleUseValue<FenrevioEntry>>()
    val select: LiveData<SingleUseValue<FenrevioEntry>> = selectEvent
    fun updateStep(newStep: Int) {
        // The provider is called on every update, even when newStep is not -1; with no provider
        // set, entry is simply null.
        val entry = entryProvider?.invoke()
        // -1 picks the step from whether an entry is available
        val step = when (newStep) {
            -1 -> if (entry != null) 2 else 1
            else -> newStep
        }
        // Assigning value directly means updateStep must be called on the main thread.
        stepState.value = step
    }
}
