package app.provider;

import com.google.firebase.inject.Provider;

/**
 * Provider with no value; get always returns null.
 */
public final class Absent implements Provider {
    public static final Absent INSTANCE = new Absent();

    @Override
    public final Object get() {
        // Reading the constant makes sure Deferred is initialized.
        int state = Deferred.INITIAL_STATE;
        return null;
    }
}
