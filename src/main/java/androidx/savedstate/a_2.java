package androidx.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Sets the held registry's mAllowingSavingState true on ON_START and false on ON_STOP; every other event leaves
 * it unchanged.
 */
public final class a_2 implements LifecycleEventObserver {

    public final SavedStateRegistry a;

    public a_2(SavedStateRegistry a) {
        this.a = a;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        SavedStateRegistry registry = this.a;
        if (event == Lifecycle.Event.ON_START) {
            registry.mAllowingSavingState = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            registry.mAllowingSavingState = false;
        }
    }
}
