/*
 * Turns package broadcasts into calls on registered PackageListeners. Each intent is reduced to
 * one PackageUpdateOperations value per package, and notifyListeners maps that value to
 * onPackageAdded, onPackageUpdated or onPackageRemoved. Broadcasts about apps on external storage
 * first refresh each listed package in the application data cache and are reported as updates.
 * They are then passed whole to the IntentListener set through setIntentCallback.
 */
package com.quabevik.aqua.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quabevik.common.util.TimberLog;

import java.util.ArrayList;
import java.util.List;

public class AppStatusChangeReceiver extends BroadcastReceiver {
	/**
	 * None means the broadcast leads to no listener call; notifyListeners returns at once for it.
	 */
	public enum PackageUpdateOperations {None, Update, Add, Remove}

	public List<PackageListener> packageListeners = new ArrayList<PackageListener>();
	public List<IntentListener> intentListeners = new ArrayList<IntentListener>();

	/**
	 * Creates a receiver and registers it with the context for package added, changed and removed
	 * (data scheme "package") and for apps on external storage becoming available or not.
	 * Unregister it with the same context.
	 */
	public static AppStatusChangeReceiver register(Context context) {
		AppStatusChangeReceiver receiver = new AppStatusChangeReceiver();
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addDataScheme("package");
		context.registerReceiver(receiver, packageFilter);
		IntentFilter externalFilter = new IntentFilter();
		externalFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		externalFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		context.registerReceiver(receiver, externalFilter);
		return receiver;
	}

	/**
	 * Listeners are kept in the order they are added and are never removed here; adding the same
	 * one twice makes it hear each event twice.
	 */
	public void addAppStatusListener(PackageListener listener) {
		packageListeners.add(listener);
	}

	/** The callback for the external-apps broadcasts; it replaces any set before. */
	public void setIntentCallback(IntentListener listener) {
		intentListeners.clear();
		intentListeners.add(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		TimberLog.d("AppStatusChangeReceiver", intent.getAction() + " / data " + intent.getData());
		
		PackageUpdateOperations updateOpt = PackageUpdateOperations.None;
		String action = intent.getAction();
		
		// packages on external storage became available or unavailable.
		if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
			||	Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)){

			String[] packageList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			if (packageList != null) {
				// Every listed package is refreshed in the cache before any listener hears of one,
				// so listeners that read the cache see all of them already updated.
				for (String pkgName : packageList) {
					LauncherApplication.getInstance().getApplicationDataCache().refresh(pkgName);
				}
				updateOpt = PackageUpdateOperations.Update;
				for (String pkgName : packageList) {
					notifyListeners(updateOpt, pkgName);
				}
			}
			// Runs even when the broadcast has no package list, in which case no package listener
			// is called.
			for (IntentListener intentListener : intentListeners) {
				intentListener.onIntentReceived(intent);
			}
			// Returning here keeps these broadcasts, whose filter sets no data scheme, away from
			// the package-name parsing below.
			return;
		}
		// For data such as package:com.example.app, the scheme-specific part is com.example.app.
		String pkgName = intent.getData().getSchemeSpecificPart();
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		
		if (pkgName == null || pkgName.length() == 0) {
			// they sent us a bad intent
			return;
		}
		
		// REMOVED while replacing stays None and ADDED while replacing becomes Update, so an app
		// upgrade reaches listeners as one update rather than a removal and an addition. An action
		// that matches no branch also stays None.
		if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
			updateOpt = PackageUpdateOperations.Update;
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			if (!replacing) {
				updateOpt = PackageUpdateOperations.Remove;
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			if (!replacing) {
				updateOpt = PackageUpdateOperations.Add;
			} else {
				updateOpt = PackageUpdateOperations.Update;
			}
		}
		
		notifyListeners(updateOpt, pkgName);
	}
	
	/**
	 * Each listener gets one call that matches opt. For example, Add with com.example.app calls
	 * onPackageAdded("com.example.app") on every listener in the order they were added.
	 */
	public final void notifyListeners(PackageUpdateOperations opt, String pkgName) {
		if (opt == PackageUpdateOperations.None) return;
		for (PackageListener listener : packageListeners) {
			if (opt == PackageUpdateOperations.Add) {
				listener.onPackageAdded(pkgName);
			}
			else if (opt == PackageUpdateOperations.Update) {
				listener.onPackageUpdated(pkgName);
			}
			else if (opt == PackageUpdateOperations.Remove) {
				listener.onPackageRemoved(pkgName);
			}
		}
	}
	
	public interface PackageListener {
		void onPackageUpdated(String pkgName);
		void onPackageRemoved(String pkgName);
		void onPackageAdded(String pkgName);
	}
	
	public interface IntentListener {
		void onIntentReceived(Intent intent);
	}
}
