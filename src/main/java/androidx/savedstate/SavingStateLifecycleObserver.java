package androidx.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Sets the held registry's mAllowingSavingState true on ON_START and false on ON_STOP; every other event leaves
 * it unchanged.
 */
public final class SavingStateLifecycleObserver implements LifecycleEventObserver {

    public final SavedStateRegistry registry;

    public SavingStateLifecycleObserver(SavedStateRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        SavedStateRegistry registry = this.registry;
        if (event == Lifecycle.Event.ON_START) {
            registry.mAllowingSavingState = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            registry.mAllowingSavingState = false;
        }
    }
}
