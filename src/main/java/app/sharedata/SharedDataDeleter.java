/*
 * Asks every app that hosts SharedDataService to clear its shared data. start binds to each
 * package's service and counts the successful binds. Each connection calls clearSharedData and
 * counts down. When the count reaches zero, or the 10-second timeout fires first, release unbinds
 * every connection, cancels the timeout and calls the delete callback. The finished flag keeps the
 * completion path and the timeout path from both releasing.
 */
package app.sharedata;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import app.data.LevelLogger;

import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.ult.EventLogger;
import jp.co.weltalin.cybevio.sdk.SharedDataService;
import sharedata.SharedDataDeleteCallback;
import jp.co.weltalin.cybevio.sdk.ISharedDataService;

public class SharedDataDeleter {

	public String tag = SharedDataDeleter.class.getSimpleName();

	/**
	 * Set by whichever ends the run first: the timeout or the last connection.
	 */
	public boolean finished;
	public Context context;
	public EventLogger tracker;
	public int bindCount = 0;
	public Handler timeoutHandler; // NOTE: not null means processing exists
	public SharedDataDeleteCallback callback;

	public Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (!finished) {
				finished = true;
				LevelLogger.logWarn(tag, "DeleteSharedIdToken is timeout.");
				release();
			}
		}
	};

	public List<DeleteConnection> connections;

	public SharedDataDeleter(Context context) {
		this.context = context;
		tracker = new EventLogger(context, YJLoginManager.getInstance().getClientId());
	}

	/**
	 * Unbind the services, stop the timeout and notify the callback.
	 */
	public final synchronized void release() {
		// A null context marks a run that was already released, so a repeated call skips
		// unbinding. connections must already exist, so release has to follow start.
		if (context != null) {
			boolean errored = false;
			for (DeleteConnection connection : connections) {
				try {
					context.unbindService(connection);
				} catch (Exception e) {
					LevelLogger.logWarn(tag, "Unknown unbindService error.");
					LevelLogger.logWarn(tag, e.getMessage());
					errored = true;
				}
			}
			if (errored) {
				tracker.sendLog("delete_shared", "unbind_service_error");
			}
		}

		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacks(timeoutTask);
		}
		if (callback != null) {
			callback.onDeleted();
		}
		// With the callback cleared, any later release notifies no one.
		timeoutHandler = null;
		callback = null;
		context = null;
	}

	/**
	 * SharedDataServiceを持つApp群にバインドし、共有データを削除する.
	 */
	public void start(SharedDataDeleteCallback callback) {
		this.callback = callback;
		// A Handler made without a Looper argument posts to the calling thread's Looper, so start
		// must run on a thread that has one. The timeout fires there after 10000 ms.
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(timeoutTask, 10000);
		finished = false;
		boolean errored = false;

		List<String> applicationList = SharedDataService.getServicePackages(context);
		connections = new ArrayList<>();
		for (String packageName : applicationList) {
			try {
				DeleteConnection connection = new DeleteConnection(this);
				Intent intent = new Intent();
				intent.setClassName(packageName, SharedDataService.class.getName());
				// A connection is kept even when bindService returns false, so release unbinds
				// every one, but only true results count toward completion.
				if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
					bindCount++;
				}
				connections.add(connection);
			} catch (Exception e) {
				LevelLogger.logWarn(tag, "Unknown bindService error.");
				LevelLogger.logWarn(tag, e.getMessage());
				errored = true;
			}
		}
		if (errored) {
			tracker.sendLog("delete_shared", "bind_service_error");
		}
		// With no successful bind, nothing would ever count down, so the run ends at once.
		if (bindCount == 0) {
			LevelLogger.logError(tag, "bind service error.");
			release();
		}
	}

	public class DeleteConnection implements ServiceConnection {

		public ISharedDataService remoteService;
		public SharedDataDeleter owner;

		public DeleteConnection(SharedDataDeleter owner) {
			this.owner = owner;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Connected successfully; wrap the binder in the remote interface
			remoteService = ISharedDataService.Stub.asInterface(service);

			try {
				remoteService.clearSharedData();
			} catch (RemoteException e) {
				LevelLogger.logError(tag, "failed to delete shared data.");
			}

			// The count drops even when the remote call fails, so one failing app doesn't hold the
			// run open until the timeout.
			bindCount--;
			if (bindCount <= 0) {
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
