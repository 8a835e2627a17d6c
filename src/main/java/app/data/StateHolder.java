/*
 * Exposes an Observer and a LiveData of string-keyed maps as public, unset StateOwner fields.
 */
package app.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.Map;

import state.StateOwner;

public final class StateHolder implements StateOwner {
    public Observer<Map<String, Object>> mutableState;
    public LiveData<Map<String, Object>> liveState;
}
