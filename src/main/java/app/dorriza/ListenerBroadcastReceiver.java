/*
 * Broadcast receiver that is also a composite ReferralListener, passing each event on to every
 * listener in its list. onReceive turns an event broadcast into one of six callbacks by its
 * integer type extra. Each callback walks a snapshot copy of the list, so listeners added or
 * removed during dispatch only take part from the next event. Start and load also queue a network
 * task before passing the event on.
 */
package app.dorriza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabevik.aqua.launcher.app.FenrevioTask;
import com.quabevik.common.util.AsyncTaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenerBroadcastReceiver extends BroadcastReceiver implements ReferralListener, Iterable {
    /**
     * No case in onReceive handles type 0, so it falls into the ignored default.
     */
    public static final int NO_EVENT;
    /**
     * Listeners are notified in list order, and a listener added twice is called twice.
     */
    public List<ReferralListener> listeners = new ArrayList();

    static {
        NO_EVENT = 0;
    }

    public ListenerBroadcastReceiver() {
    }

    @Override
    public void onStart() {
        // Start and load also queue the fenrevio send task on the network executor before
        // notifying.
        AsyncTaskExecutor.execute(AsyncTaskExecutor.TaskType.Network, FenrevioTask.SEND_FENREVIO_TASK);
        // The task is queued even when the list is empty.
        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {
            ReferralListener listener = (ReferralListener) iterator.next();
            listener.onStart();
        }

    }

    @Override
    public void onLoad() {
        AsyncTaskExecutor.execute(AsyncTaskExecutor.TaskType.Network, FenrevioTask.SEND_FENREVIO_TASK);
        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {
            ReferralListener listener = (ReferralListener) iterator.next();
            listener.onLoad();
        }

    }

    @Override
    public void onCancel() {
        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {
            ReferralListener listener = (ReferralListener) iterator.next();
            listener.onCancel();
        }

    }

    @Override
    public void onComplete() {
        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {
            ReferralListener listener = (ReferralListener) iterator.next();
            listener.onComplete();
        }

    }

    @Override
    public void onError(Throwable e) {
        // The same Throwable, possibly null, goes to each listener.
        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {
            ReferralListener listener = (ReferralListener) iterator.next();
            listener.onError(e);
        }

    }

    @Override
    public Iterator<ReferralListener> iterator() {
        // iterate over a copy so listeners may change the list meanwhile
        ArrayList copy = new ArrayList(this.listeners);
        return copy.iterator();
    }

    @Override
    public void onDismiss() {
        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {
            ReferralListener listener = (ReferralListener) iterator.next();
            listener.onDismiss();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A null intent or any other action is ignored.
            if ("com.quabevik.aqua.launcher.web.intent.action.EVENT".equals(intent.getAction())) {
                // A missing type reads as -1 and, like any value outside 1 to 6, triggers nothing.
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    case 1:
                        this.onComplete();
                        break;
                    case 2:
                        this.onCancel();
                        break;
                    case 3:
                        this.onStart();
                        break;
                    case 4:
                        this.onLoad();
                        break;
                    case 5:
                        Throwable cause = null;

                        try {
                            // A missing extra, or one that is not a Throwable, leaves cause null,
                            // and listeners still get onError with null.
                            cause = (Throwable) intent.getSerializableExtra("error_cause");
                        } catch (Exception e) {
                        }

                        this.onError(cause);
                        break;
                    case 6:
                        this.onDismiss();
                    default:
                }

            }
        }
    }
}
