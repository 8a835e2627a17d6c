package androidx.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Sets field f of the held object true on ON_START and false on ON_STOP; every other event leaves
 * it unchanged.
 */
public final class a_2 implements LifecycleEventObserver {

    public final b_2 a;

    public a_2(b_2 a) {
        this.a = a;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        b_2 registry = this.a;
        if (event == Lifecycle.Event.ON_START) {
            registry.f = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            registry.f = false;
        }
    }
}
