/*
 * Collects shared login data, either from this app's own account store or from every app hosting
 * SharedDataService, and hands a single result to a callback. start first builds the data from the
 * stored v2 token, v1 token, snonce and FIDO log, and finishes at once when the v2 token is
 * non-empty. Otherwise it binds to each service package and counts the successful binds. Each
 * connection fetches the remote data and, depending on mode, either ends the run or merges the
 * data. finishOnce or the 10-second timeout then calls finish, which unbinds, saves any snonce and
 * reports.
 */
package app.sharedata;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import account.store.AccountStore;

import app.data.LevelLogger;

import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.ult.EventLogger;
import jp.co.weltalin.cybevio.sdk.SharedData;
import jp.co.weltalin.cybevio.sdk.SharedDataService;
import jp.co.weltalin.cybevio.sdk.ISharedDataService;


public class SharedDataGetter {

	public String tag = SharedDataGetter.class.getSimpleName();

	public boolean finished;
	public Context context;
	public EventLogger tracker;
	public AccountStore store;
	/**
	 * Successful binds still awaiting a reply; each connection's callback lowers it by one.
	 */
	public int pendingCount;
	public Handler timeoutHandler; // NOTE: not null means processing exists
	public SharedDataCallback callback;
	public SharedData sharedData;
	/**
	 * 0 takes the first non-null result and 2 merges results field by field. Any other value never
	 * ends the run from a connection, so only the timeout ends it, reporting null.
	 */
	public int mode;
	public SharedData mergedData;

	public Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (!finished) {
				finished = true;
				LevelLogger.logWarn(tag, "GetSharedData is timeout.");
				finish(null);
			}
		}
	};
	public List<GetConnection> connections;

	public SharedDataGetter(Context context) {
		this.context = context;
		store = AccountStore.getInstance();
		tracker = new EventLogger(context, YJLoginManager.getInstance().getClientId());
	}

	/**
	 * Unbind the services, store the obtained data, stop the timeout and
	 * pass the result to the callback.
	 */
	public final synchronized void finish(SharedData sharedData) {
		// context is null after a completed finish, so a repeated call skips unbinding and saving.
		// connections is still null on a fresh instance when start ended from stored data.
		if (context != null) {
			if (connections != null) {
				boolean errored = false;
				for (GetConnection connection : connections) {
					try {
						context.unbindService(connection);
					} catch (Exception e) {
						LevelLogger.logWarn(tag, "Unknown unbindService error.");
						LevelLogger.logWarn(tag, e.getMessage());
						errored = true;
					}
				}
				if (errored) {
					tracker.sendLog("get_shared", "unbind_service_error");
				}
			}

			// 共有情報を取得できた場合には保存データを更新する
			if (sharedData != null && !TextUtils.isEmpty(sharedData.snonce)) {
				store.saveSnonce(context, sharedData.snonce);
				if (!TextUtils.isEmpty(sharedData.v1SharedIdToken)) {
					store.saveV1SharedIdToken(context, sharedData.v1SharedIdToken);
				}
			}
		}

		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacks(timeoutTask);
		}
		if (callback != null) {
			// Reports null on timeout, on bind failure, or when no usable data came back.
			callback.onSharedData(sharedData);
		}
		timeoutHandler = null;
		callback = null;
		context = null;
	}

	/**
	 * 保存済みの共有データ、またはSharedDataServiceを持つApp群から共有データを取得する.
	 */
	public void start(SharedDataCallback callback, int mode) {
		this.callback = callback;
		timeoutHandler = new Handler();
		// The no-argument Handler posts to the calling thread's Looper, so start needs a thread
		// that has one. After 10000 ms the timeout reports null.
		timeoutHandler.postDelayed(timeoutTask, 10000);
		this.mode = mode;
		finished = false;
		pendingCount = 0;

		// use the locally stored data if present
		SharedData fidoData = null;
		String v2SharedIdToken = store.getV2SharedIdToken(context);
		// Only the stored v2 token decides whether stored data is used; the other stored fields
		// may be empty.
		if (!TextUtils.isEmpty(v2SharedIdToken)) {
			String v1SharedIdToken = store.getV1SharedIdToken(context);
			String sharedSnonce = store.getSharedSnonce(context);
			fidoData = new SharedData(v1SharedIdToken, sharedSnonce, v2SharedIdToken, store.getFidoLogList(context) == null ? "" : store.getFidoLogList(context).toString());
		}

		// finish
		if (fidoData != null) {
			// The run ends here before any binding, and finish writes the stored snonce back
			// through the store.
			finish(fidoData);
			return;
		}

		boolean errored = false;
		List<String> applicationList = SharedDataService.getServicePackages(context);
		connections = new ArrayList<>();
		for (String packageName : applicationList) {
			try {
				GetConnection connection = new GetConnection(this);
				Intent intent = new Intent(SharedDataService.class.getName());
				intent.setClassName(packageName, SharedDataService.class.getName());
				// Every connection is kept so finish unbinds it, but only successful binds are
				// awaited.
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
			tracker.sendLog("get_shared", "bind_service_error");
		}
		// With nothing bound, no connection would ever end the run, so it ends now with null.
		if (pendingCount == 0) {
			LevelLogger.logError(tag, "bind service error.");
			finish(null);
		}
	}

	public class GetConnection implements ServiceConnection {

		public ISharedDataService remoteService;
		public SharedDataGetter owner;

		public GetConnection(SharedDataGetter owner) {
			this.owner = owner;
			// Every construction resets the outer result and the merge target, so once start's
			// loop finishes they begin empty for this run.
			sharedData = null;
			mergedData = new SharedData("", "", "", "");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Connected successfully; wrap the binder in the remote interface
			remoteService = ISharedDataService.Stub.asInterface(service);
			try {
				sharedData = remoteService.getSharedData();
			} catch (RemoteException e) {
				LevelLogger.logError(tag, "failed to get shared data.");
			}

			// 後勝ちで取得した最新のトークンを繰り返し採用する
			if (sharedData != null) {
				boolean finished = false;
				// In mode 0, the first non-null result from any app ends the run unchanged.
				if (mode == 0) {
					finished = true;
				} else if (mode == 2) {
					// In mode 2, each non-empty field overwrites the merged one, so the last app
					// to answer wins per field. For example, a first reply carrying snonce "a" and
					// a later reply carrying snonce "b" leave the merged snonce as "b".
					if (!TextUtils.isEmpty(sharedData.v1SharedIdToken)) {
						mergedData.v1SharedIdToken = sharedData.v1SharedIdToken;
					}
					if (!TextUtils.isEmpty(sharedData.snonce)) {
						mergedData.snonce = sharedData.snonce;
					}
					if (!TextUtils.isEmpty(sharedData.v2SharedIdToken)) {
						mergedData.v2SharedIdToken = sharedData.v2SharedIdToken;
					}
					if (!TextUtils.isEmpty(sharedData.fidoLogList)) {
						mergedData.fidoLogList = sharedData.fidoLogList;
					}

					// is data completed?
					if (!TextUtils.isEmpty(mergedData.v1SharedIdToken) && !TextUtils.isEmpty(mergedData.snonce) && !TextUtils.isEmpty(mergedData.v2SharedIdToken) && !TextUtils.isEmpty(mergedData.fidoLogList)) {
						finished = true;
					}
				}
				// In mode 2, a run ends early only once all four merged fields are non-empty.
				if (finished) {
					finishOnce(owner, mode == 0 ? sharedData : mergedData);
					return;
				}
			}

			// Reached whenever this reply didn't end the run, including a null or failed fetch.
			pendingCount--;
			if (pendingCount <= 0) {
				if (mode == 0) {
					finishOnce(owner, null);
				} else if (mode == 2) {
					// After the last reply in mode 2, a merge without an snonce counts as no data.
					if (TextUtils.isEmpty(mergedData.snonce)) {
						finishOnce(owner, null);
					} else {
						finishOnce(owner, mergedData);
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

	/**
	 * The first call sets finished under the owner's lock and runs finish. Later calls, and calls
	 * made after the timeout set the flag, do nothing.
	 */
	public static void finishOnce(SharedDataGetter owner, SharedData sharedData) {
		synchronized (owner) {
			if (!owner.finished) {
				owner.finished = true;
				owner.finish(sharedData);
			}
		}
	}
}
