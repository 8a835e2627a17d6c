/*
 * Runnable that passes a navigation event code and its extras bundle to the owner's
 * CallbackAdapter through onNavigationEvent, on whichever thread runs it.
 */
package app.customtabs.service;

import android.os.Bundle;

public class ResultNotifyTask implements Runnable {

    public final ServiceCallback owner;
    public final int resultCode;
    public final Bundle resultData;

    public ResultNotifyTask(ServiceCallback owner, int resultCode, Bundle resultData) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    public void run() {
        this.owner.callback.onNavigationEvent(this.resultCode, this.resultData);
    }

}
