/*
 * Runnable that keeps only its owner and drops the relation, origin, result and extras; run only
 * requires the owner's callback adapter to be non-null.
 */
package app.customtabs.service;

import android.net.Uri;
import android.os.Bundle;

import java.util.Objects;

public class UriNotifyTask implements Runnable {

    public final ServiceCallback owner;

    public UriNotifyTask(ServiceCallback owner, int relation, Uri requestedOrigin, boolean result, Bundle extras) {
        this.owner = owner;
    }

    public void run() {
        Objects.requireNonNull(this.owner.callback);
    }

}
