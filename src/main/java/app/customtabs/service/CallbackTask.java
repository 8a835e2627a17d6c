/*
 * Runnable whose run only checks that the owner's callback adapter is non-null; the extras bundle
 * passed in is not stored.
 */
package app.customtabs.service;

import android.os.Bundle;

import java.util.Objects;

public class CallbackTask implements Runnable {

    public final ServiceCallback owner;

    public CallbackTask(ServiceCallback owner, Bundle extras) {
        this.owner = owner;
    }

    public void run() {
        Objects.requireNonNull(this.owner.callback);
    }

}
