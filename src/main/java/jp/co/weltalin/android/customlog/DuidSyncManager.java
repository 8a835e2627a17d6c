/*
 * Keeps a device identifier (duid) in agreement across the packages that share this app's signing
 * signature, by binding to CustomLogDataShareService in each of them. loadDuid runs once and calls
 * fetchDuid when DuidPreferences holds no value. fetchDuid binds one GetDuidConnection per package
 * and counts the binds; each callback reads that package's id and keeps the oldest. When the last
 * callback arrives, it creates an id if none was found, unbinds every get connection, and calls
 * setDuid. setDuid binds SetDuidConnections that push the value out and unbind together once all
 * have answered. Each connection's owner is this same instance, so locking on owner matches the
 * synchronized methods.
 */
package jp.co.weltalin.android.customlog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DuidSyncManager {
    /**
     * An empty string means no id is known yet; the last get callback checks for it before
     * generating one.
     */
    public String duid = "";
    /**
     * Zero means loadDuid has not run yet. After that it holds the load time, and a remote
     * timestamp must be earlier than this to be adopted.
     */
    public long duidTimestamp = 0;
    public DuidPreferences duidStore = null;
    public Context context;

    public ICustomLogDataShareService shareService = null;
    /**
     * Counts successful binds whose callbacks have not yet arrived; reaching zero marks the last
     * answer.
     */
    public int pendingGetCount = 0;
    public int pendingSetCount = 0;
    public List<GetDuidConnection> pendingGetConnections;
    public List<SetDuidConnection> pendingSetConnections;

    public synchronized void loadDuid() {
        // This guard makes the load happen once per instance. When a stored value exists, it is
        // only logged here.
        if (duidTimestamp == 0) {
            duidTimestamp = System.currentTimeMillis();
            String storedDuid = duidStore.getDuid();
            if (storedDuid.equals("")) {
                fetchDuid();
            } else {
                CustomLogUtils.logDebug("DUID保持済み: " + storedDuid);
            }
        }
    }

    public DuidSyncManager(Context ctx) {
        context = ctx;
        duidStore = new DuidPreferences(ctx);
    }

    public class SetDuidConnection implements ServiceConnection {
        public String duid;
        public long timestamp;
        public DuidSyncManager owner;
        public SetDuidConnection(String d, long t) {
            duid = d;
            timestamp = t;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder ibinder) {
            try {
                shareService = ICustomLogDataShareService.Stub.asInterface(ibinder);
                try {
                    shareService.setDuid(duid, timestamp);
                } catch (Exception e) {
                    CustomLogUtils.reportException("CustomLogSetDuidConnection.onServiceConnected", e);
                }
                // Decremented whether or not setDuid on the service threw.
                pendingSetCount--;
                // The callback that drives the count to zero unbinds every set connection and
                // drops the list, so all bindings are released together.
                if (pendingSetCount <= 0 && owner != null) {
                    synchronized (owner) {
                        if (owner.pendingSetConnections != null) {
                            for (SetDuidConnection conn : owner.pendingSetConnections) {
                                owner.context.unbindService(conn);
                            }
                            owner.pendingSetConnections = null;
                        }
                    }
                }
            } catch (Exception e) {
                CustomLogUtils.reportException("CustomLogSetDuidConnection.onServiceConnected", e);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            shareService = null;
        }
    }

    public synchronized void setDuid(String d, long t) {
        // Nothing is pushed for an empty id or a zero timestamp.
        if (CustomLogUtils.isNotEmpty(d) && t != 0) {
            pendingSetCount = 0;

            List<String> sigList = CustomLogUtils.getSameSignaturePackages(context);
            pendingSetConnections = new ArrayList<SetDuidConnection>();
            for(String sigPackage : sigList) {
                SetDuidConnection conn = new SetDuidConnection(d, t);
                conn.owner = this;
                Intent intent = new Intent(CustomLogDataShareService.class.getName());
                intent.setClassName(sigPackage, CustomLogDataShareService.class.getName());
                // Only successful binds are counted, so the count matches the callbacks to expect;
                // for example, three packages with one failed bind give a count of 2.
                if(context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                    pendingSetConnections.add(conn);
                    pendingSetCount++;
                } else {
                    context.unbindService(conn);
                }
            }
        }
    }

    public class GetDuidConnection implements ServiceConnection {
        public DuidSyncManager owner;

        public GetDuidConnection() {
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder ibinder) {
            try {
                // Decrementing first means pendingGetCount <= 0 still identifies the last callback
                // when the read below fails.
                pendingGetCount--;

                shareService = ICustomLogDataShareService.Stub.asInterface(ibinder);
                String duid = null;
                long timestamp = 0;
                try {
                    Map<String, String> map = shareService.getDuid();
                    duid = map.get("yssens_duid");
                    // If the timestamp entry is missing or not numeric, Long.valueOf throws after
                    // duid is already set, leaving timestamp at 0; the check below then rejects
                    // that id.
                    timestamp = Long.valueOf(map.get("yssens_duid_timestamp"));
                } catch (Exception e) {
                    CustomLogUtils.reportException("CustomLogGetDuidConnection.onServiceConnected", e);
                }
                // Proceeds when this package returned an id or this is the last callback. Example:
                // load time 1000, packages answer 900 then 500; the first is adopted (900 < 1000)
                // and then replaced (500 < 900), so 500 is kept.
                if (CustomLogUtils.isNotEmpty(duid) || pendingGetCount <= 0) {
                    // 取得したDUIDのうち最も古いものを採用する
                    if (CustomLogUtils.isNotEmpty(duid) && timestamp != 0 && timestamp < duidTimestamp) {
                        CustomLogUtils.logDebug("DUID取得: " + duid);
                        DuidSyncManager.this.duid = duid;
                        DuidSyncManager.this.duidTimestamp = timestamp;
                    }

                    if (DuidSyncManager.this.pendingGetCount <= 0 && owner != null) {
                        if (DuidSyncManager.this.duid.equals("")) {
                            try {
                                // This runs only when no package supplied an id. The current
                                // milliseconds as text serve as a fallback if UUID generation
                                // throws.
                                DuidSyncManager.this.duid = UUID.randomUUID().toString();
                            } catch (Exception e) {
                                DuidSyncManager.this.duid = Long.toString(System.currentTimeMillis());
                            }
                            CustomLogUtils.logDebug("DUID新規作成: " + DuidSyncManager.this.duid);
                        }

                        synchronized (owner) {
                            if (owner.pendingGetConnections != null) {
                                for (GetDuidConnection conn : owner.pendingGetConnections) {
                                    owner.context.unbindService(conn);
                                }
                                owner.pendingGetConnections = null;
                            }
                        }
                        // Pushes the final id with either the oldest remote timestamp or the load
                        // time.
                        owner.setDuid(DuidSyncManager.this.duid, DuidSyncManager.this.duidTimestamp);
                    }
                }
            } catch (Exception e) {
                CustomLogUtils.reportException("CustomLogGetDuidConnection.onServiceConnected", e);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            shareService = null;
        }
    }

    public synchronized void fetchDuid() {
        pendingGetCount = 0;

        List<String> sigList = CustomLogUtils.getSameSignaturePackages(context);
        pendingGetConnections = new ArrayList<GetDuidConnection>();

        // If there are no packages, or no bind succeeds, no callback ever arrives, so no id is
        // generated and setDuid never runs.
        for(String sigPackage : sigList) {
            GetDuidConnection conn = new GetDuidConnection();
            conn.owner = this;
            Intent intent = new Intent(CustomLogDataShareService.class.getName());
            intent.setClassName(sigPackage, CustomLogDataShareService.class.getName());
            if(context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                pendingGetConnections.add(conn);
                pendingGetCount++;
            } else {
                context.unbindService(conn);
            }
        }
    }
}
