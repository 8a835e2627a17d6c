/*
 * Pushes a SharedData object to every app hosting SharedDataService. start fills the object's v1
 * token and FIDO log from the account store, binds to each service package and counts the
 * successful binds. Each connection sends the same object and counts down. When the count reaches
 * zero, or a 5-second Timer fires first, release unbinds all connections, cancels the timer and
 * calls onDone. The finished flag keeps the completion path and the timeout path from both
 * releasing.
 */
package app.sharedata;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import account.store.AccountStore;

import app.data.LevelLogger;

import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.ult.EventLogger;
import jp.co.weltalin.cybevio.sdk.SharedData;
import jp.co.weltalin.cybevio.sdk.SharedDataService;
import jp.co.weltalin.cybevio.sdk.ISharedDataService;


public class SharedDataSaver {

	public final String tag = SharedDataSaver.class.getSimpleName();

	public boolean finished;
	public Context context;
	public EventLogger tracker;
	public Timer timer;
	/**
	 * Starts at zero; start raises it for each successful bind and each connection lowers it.
	 */
	public int pendingCount = 0;
	public SaveCallback callback;

	public List<SaveConnection> connections;

	public SharedDataSaver(Context context) {
		this.context = context;
		tracker = new EventLogger(context, YJLoginManager.getInstance().getClientId());
	}

	public final synchronized void release() {
		if (context != null) {
			boolean errored = false;
			for (SaveConnection connection : connections) {
				try {
					context.unbindService(connection);
				} catch (Exception e) {
					LevelLogger.logWarn(tag, "Unknown unbindService error.");
					LevelLogger.logWarn(tag, e.getMessage());
					errored = true;
				}
			}
			if (errored) {
				tracker.sendLog("save_shared", "unbind_service_error");
			}
		}

		if (timer != null) {
			// Cancelling the timer drops the pending timeout when completion comes first.
			timer.cancel();
		}
		if (callback != null) {
			callback.onDone();
		}
		timer = null;
		callback = null;
		context = null;
	}

	/**
	 * SharedDataServiceを持つApp群に引数で指定したSharedDataを保存する.
	 */
	public synchronized void start(SharedData sharedData, SaveCallback callback) {
		this.callback = callback;
		timer = new Timer();
		// A TimerTask can be scheduled only once and timeoutTask is a field, so each instance
		// supports a single start. The timeout runs on the Timer's own thread, not the caller's.
		timer.schedule(timeoutTask, 5000);
		finished = false;
		connections = new ArrayList<>();
		boolean errored = false;

		// These two fields of the caller's object are overwritten from the store before sending,
		// and a null FIDO log becomes an empty string.
		sharedData.v1SharedIdToken = AccountStore.getInstance().getV1SharedIdToken(context);
		sharedData.fidoLogList = AccountStore.getInstance().getFidoLogList(context) == null ? "" : AccountStore.getInstance().getFidoLogList(context).toString();

		List<String> applicationList = SharedDataService.getServicePackages(context);
		for (String packageName : applicationList) {
			try {
				SaveConnection connection = new SaveConnection(sharedData, this);
				Intent intent = new Intent();
				intent.setClassName(packageName, SharedDataService.class.getName());
				// Only successful binds are awaited, but every connection is kept for release to
				// unbind.
				if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
					pendingCount++;
				}
				connections.add(connection);
			} catch (Exception e) {
				LevelLogger.logWarn(tag, "Unknown bindService error.");
				LevelLogger.logWarn(tag, e.getMessage());
				errored = true;
			}
		}
		if (errored) {
			tracker.sendLog("save_shared", "bind_service_error");
		}
		// With nothing bound, nothing would count down, so release runs now and onDone fires at
		// once.
		if (pendingCount == 0) {
			LevelLogger.logError(tag, "bind service error.");
			release();
		}
	}

	public TimerTask timeoutTask = new TimerTask() {
		@Override
		public void run() {
			if (!finished) {
				finished = true;
				LevelLogger.logWarn(tag, "SaveSharedData is timeout.");
				release();
			}
		}
	};

	public class SaveConnection implements ServiceConnection {

		public ISharedDataService remoteService;
		public SharedData data;
		public SharedDataSaver owner;

		public SaveConnection(SharedData sharedData, SharedDataSaver owner) {
			this.data = sharedData;
			this.owner = owner;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Connected successfully; wrap the binder in the remote interface
			remoteService = ISharedDataService.Stub.asInterface(service);

			try {
				remoteService.saveSharedData(data);
			} catch (RemoteException e) {
				LevelLogger.logError(tag, "Failed to save shared data.");
				LevelLogger.logError(tag, e.getMessage());
			}

			// The count drops even after a failed save, so the run doesn't have to wait for the
			// timeout.
			pendingCount--;
			if (pendingCount <= 0) {
				synchronized (owner) {
					if (!owner.finished) {
						owner.finished = true;
						owner.release();
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Disconnected (probably crashed)
			remoteService = null;
		}
	}
}
