/*
 * Keeps a process-wide cache of one RemoteViewData per app widget id. Entries are created on
 * demand when a widget is updated, viewed or clicked, and are released when the widget is removed.
 * Every read or write of the map happens while holding the map's own monitor, so these operations
 * run one at a time across threads. Removing a widget also deletes its binding record from the
 * widget bind-info database.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ClockAppWidgetUpdater {
	private static final boolean DEBUG = false;
	private static final String TAG = ClockAppWidgetUpdater.class.getSimpleName();
	private WidgetGlobal application;
	private Map<Integer, BuzzHomeAppWidgetManager.RemoteViewData> remoteViewDataMap = new HashMap<Integer, BuzzHomeAppWidgetManager.RemoteViewData>();
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * object to other threads.
	 */
	public static volatile ClockAppWidgetUpdater instance;

	/**
	 * This class sets these only in the constructor, from the display metrics of the first context
	 * given.
	 */
	public static int displayWidth;
	public static int displayHeight;

	private Context context;

	private ClockAppWidgetUpdater(Context context) {
		this.context = context;
		this.application = WidgetGlobal.getInstance(this.context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
	}

	/**
	 * Only the context from the first call is kept, and later callers' contexts are ignored.
	 */
	public static ClockAppWidgetUpdater getInstance(Context context) {
		if (instance == null) {
			synchronized (ClockAppWidgetUpdater.class) {
				if (instance == null) {
					instance = new ClockAppWidgetUpdater(context);
				}
			}
		}
		return instance;
	}

	public void removeWidget(int[] appWidgetIds) {
		if (appWidgetIds != null) {
			for (int i = 0, len = appWidgetIds.length; i < len; i++) {
				removeWidget(appWidgetIds[i]);
			}
		}
	}

	/**
	 * The binding record is deleted even when no cached entry exists, for example for an id never
	 * drawn in this process.
	 */
	public void removeWidget(int appWidgetId) {
		synchronized (remoteViewDataMap) {
			if (remoteViewDataMap.containsKey(appWidgetId)) {
				BuzzHomeAppWidgetManager.RemoteViewData remoteViewData = remoteViewDataMap.remove(appWidgetId);
				remoteViewData.deleteResorce();
			}
			WidgetGlobal.getInstance(context).getWidgetBindInfoDB().deleteByAppWidgetId(appWidgetId);
		}

	}

	/**
	 * A null array is a no-op. Batch updates are never forced, and each id takes the lock
	 * separately.
	 */
	public void updateWidget(int[] appWidgetIds) {
		if (appWidgetIds != null) {
			for (int i = 0, len = appWidgetIds.length; i < len; i++) {
				updateWidget(appWidgetIds[i], false);
			}
		}
	}

	/**
	 * A first call for an id creates and caches its entry, so a later removeWidget can release it.
	 * Otherwise the existing entry is reused.
	 */
	public void updateWidget(int appWidgetId, boolean updateForcibly) {
		synchronized (remoteViewDataMap) {
			BuzzHomeAppWidgetManager.RemoteViewData remoteViewData = null;
			if (remoteViewDataMap.containsKey(appWidgetId)) {
				remoteViewData = remoteViewDataMap.get(appWidgetId);
			} else {
				remoteViewData = new BuzzHomeAppWidgetManager.RemoteViewData(context, appWidgetId);
				remoteViewDataMap.put(appWidgetId, remoteViewData);
			}
			remoteViewData.update(updateForcibly);
			remoteViewData.doDraw();
		}
	}

	/**
	 * Entries are dropped without calling deleteResorce, unlike removeWidget, and binding records
	 * stay in the database.
	 */
	public void clearAllRemoteViewData() {
		synchronized (remoteViewDataMap) {
			remoteViewDataMap.clear();
		}
	}

	/**
	 * Uses the same get-or-create step as updateWidget but tests with get() == null, and never
	 * forces the update.
	 */
	public View getAppWidgetView(int appWidgetId) {
		synchronized (remoteViewDataMap) {
			BuzzHomeAppWidgetManager.RemoteViewData remoteViewData = remoteViewDataMap.get(appWidgetId);
			if (remoteViewData == null) {
				remoteViewData = new BuzzHomeAppWidgetManager.RemoteViewData(context, appWidgetId);
				remoteViewDataMap.put(appWidgetId, remoteViewData);
			}

			remoteViewData.update(false);
			remoteViewData.doDraw();

			return remoteViewData.getWidgetView();
		}
	}

	/**
	 * Refreshes the entry with update(false) before dispatching onClick, creating it first if the
	 * id is new.
	 */
	public void onClickWidget(int appWidgetId) {
		synchronized (remoteViewDataMap) {
			BuzzHomeAppWidgetManager.RemoteViewData remoteViewData = null;
			if (remoteViewDataMap.containsKey(appWidgetId)) {
				remoteViewData = remoteViewDataMap.get(appWidgetId);
			} else {
				remoteViewData = new BuzzHomeAppWidgetManager.RemoteViewData(context, appWidgetId);
				remoteViewDataMap.put(appWidgetId, remoteViewData);
			}

			remoteViewData.update(false);
			remoteViewData.onClick();
		}
	}

	/**
	 * A battery level of 0 skips all redrawing. Only cached entries are redrawn, with doDraw and
	 * no update, so ids never seen by the other methods are not drawn.
	 */
	public void updateAllWidget() {
		int batteryLevelPercent = application.getBatteryLevelPercent();
		if (batteryLevelPercent == 0)
			return;

		synchronized (remoteViewDataMap) {
			for (Iterator<BuzzHomeAppWidgetManager.RemoteViewData> iterRemoteViews = remoteViewDataMap.values().iterator(); iterRemoteViews
					.hasNext();) {
				iterRemoteViews.next().doDraw();
			}
		}
	}
}
