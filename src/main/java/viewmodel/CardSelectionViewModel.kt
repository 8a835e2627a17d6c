package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import event.CardSelectedEvent

/**
 * Shared by the fragments of the widget list activity: the list items publish the card picked by
 * the user, and the activity observes it.
 */
class CardSelectionViewModel : ViewModel() {
    @JvmField
    val selectedCard = MutableLiveData<CardSelectedEvent>()

    val liveData: LiveData<CardSelectedEvent>
        get() = selectedCard
}
