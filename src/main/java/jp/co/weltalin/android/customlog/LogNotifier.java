/*
 * Broadcasts each published log JSON object to the registered observers.
 */
package jp.co.weltalin.android.customlog;

import java.util.Observable;

import org.json.JSONObject;

public class LogNotifier extends Observable {

    public void publish(final JSONObject log) {
        // Observable notifies observers only after setChanged, and notifyObservers clears the flag
        // again.
        this.setChanged();
        this.notifyObservers(log);
    }
}
