package app.push;

import android.content.Context;

import app.timedcache.TimeDeterminatedCache;

/**
 * Carries a push registration request until the push API key is ready: the registration to
 * complete, its context and whether to register even if it was done recently.
 */
public class RegistrationCallback implements TimeDeterminatedCache.ResultCallback<String> {
    public final PushRegistrationImpl registration;
    public final Context context;
    public final boolean forced;

    public RegistrationCallback(PushRegistrationImpl registration, Context context, boolean forced) {
        this.registration = registration;
        this.context = context;
        this.forced = forced;
    }
}
