/*
 * Finds which icon URIs are needed and downloads the ones missing from the loader's cache,
 * reporting combined progress while it does so. With no panel selection, every URI in the map
 * given to setMyIcons is used. With a selection, a URI is used only when its item's id is found in
 * a chosen panel or in either workspace's dock. setMyIconLoader must be called before run, since
 * run uses the loader with no null check. Progress for each URI arrives through its own listener,
 * and MyIconProgressListener merges all of them into one totals callback.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.ExternalStorageNotAvailableException;
import com.quabevik.aqua.launcher.app.myicon.FenrevioMyIconLoader;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrepareMyIconWork implements SequentialWorkExecuter.Work {
	
	public static final int CANCEL_CODE_MYICON_DOWNLOAD_FAILED = 200;
	public static final String TAG = "MyIcon";
	
	private Workspace newWorkspace;
	private Workspace originWorkspace;
	private int[] panelSelections;
	/**
	 * A set, so items that share a URI lead to only one cache check and one download.
	 */
	private Set<String> myIcons = new HashSet<String>();
	private Map<AbsItem,String> myIconsRef;
	private OnProgressListener progressListener;
	private FenrevioMyIconLoader iconLoader;
	
	public PrepareMyIconWork(Workspace originWorkspace, Workspace newWorkspace, int[] panelSelections, OnProgressListener progressListener) {
		this.newWorkspace = newWorkspace;
		this.originWorkspace = originWorkspace;
		this.panelSelections = panelSelections;
		this.progressListener = progressListener;
	}
	
	public void setMyIcons(Map<AbsItem,String> myIcons) {
		this.myIconsRef = myIcons;
	}
	
	public void setMyIconLoader(FenrevioMyIconLoader iconLoader) {
		this.iconLoader = iconLoader;
	}
	
	@Override
	public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
		if (panelSelections == null) {
			if (myIconsRef != null)
				myIcons.addAll(myIconsRef.values());
		} else {
			List<Panel> selectedPanels = new ArrayList<Panel>();
			Desktop originDesktop = originWorkspace.getDesktop();
			Desktop newDestkop = newWorkspace.getDesktop();
			for (int i = 0; i < panelSelections.length; ++i) {
				int panelIndex = panelSelections[i];
				// Indices count the origin panels first, then the new ones. Example: with 3 origin
				// panels, index 4 picks new-desktop panel 4 - 3 = 1.
				if (panelIndex < originDesktop.getChildCount()) {
					selectedPanels.add((Panel)originDesktop.getChildAt(panelIndex));
				} else {
					int newPanelIndex = panelIndex - originDesktop.getChildCount();
					selectedPanels.add((Panel)newDestkop.getChildAt(newPanelIndex));
				}
			}
			Dock originDock = originWorkspace.getDock();
			Dock newDock = newWorkspace.getDock();
			
			if (myIconsRef != null) {
				for (AbsItem item : myIconsRef.keySet()) {
					// Items are matched by id, not by reference: first the selected panels, then
					// the origin dock, then the new dock. The first hit ends the search.
					long itemId = item.getId();
					boolean hasRef = false;
					for (Panel panel : selectedPanels) {
						AbsItem found = panel.findById(itemId);
						if (found != null) {
							hasRef = true;
							break;
						}
					}
					if (!hasRef && originDock.findById(itemId) != null) {
						hasRef = true;
					}
					if (!hasRef && newDock.findById(itemId) != null) {
						hasRef = true;
					}
					
					if (hasRef)
						myIcons.add(myIconsRef.get(item));
				}
			}
		}
		
		List<String> loadIconList = new ArrayList<String>();
		for (String myiconUri : myIcons) {
			// Only URIs that the cache cannot serve are downloaded; if there are none, run
			// finishes without a cancel.
			if (!iconLoader.isAvailableIconOnCache(myiconUri))
				loadIconList.add(myiconUri);
		}
		
		if (!loadIconList.isEmpty()) {
			try {
				MyIconProgressListener downloadProgressListener = new MyIconProgressListener(progressListener);
				downloadIcon(loadIconList, downloadProgressListener);
			} catch (Throwable e) {
				// Thread.interrupted also clears the interrupt flag; when it is set, run returns
				// without reporting a cancel.
				if (Thread.interrupted())
					return;

				// An IOException while external storage is not writable is wrapped so that it is
				// reported as a storage problem.
				if (e instanceof IOException && !LauncherApplication.isExternalStorageWritable()) {
					executeContext.cancel(new ExternalStorageNotAvailableException(e));
				} else {
					executeContext.cancel(e);
				}
			}
		}
	}

	
	private void downloadIcon(List<String> iconUris, MyIconProgressListener downloadProgressListener) throws Exception {
		iconLoader.loadIcons(iconUris, downloadProgressListener);
	}

	/**
	 * Hands out one progress listener per URI key and turns their updates into a single aggregate
	 * callback.
	 */
	class MyIconProgressListener implements FenrevioMyIconLoader.MultiKeyProgressListener {

		private OnProgressListener progressListener;
		private Map<String, ProgressListenerImpl> progressListenerMap = new HashMap<String, ProgressListenerImpl>();
		
		public MyIconProgressListener(OnProgressListener progressListener) {
			this.progressListener = progressListener;
		}

		class ProgressListenerImpl implements ProgressListener {

			private String key;
			private long progress = 0;
			private long max = 0;
			private float percentage;

			public ProgressListenerImpl(String key) {
				this.key = key;
			}

			@Override
			public void onProgressUpdate(long progress, long max) {
				// Locks on this per-key listener so that notifyUpdateProgress reads progress, max
				// and percentage as one consistent set.
				synchronized(this) {
					this.progress = progress;
					this.max = max;
					// With an unknown or zero max the percentage is taken as 0.
					this.percentage = max > 0 ? (float)progress / (float)max : 0f;
				}
				// Called after the per-key lock is released. notifyUpdateProgress takes the outer
				// lock and then each per-key lock, so every path takes the locks in the same
				// order.
				notifyUpdateProgress();
			}

			public long getProgress() {
				return progress;
			}

			public long getMax() {
				return max;
			}

			public float getPercentage() {
				return percentage;
			}
		}

		/**
		 * itemCount is at least 1 here, because only listeners already in the map call this.
		 * Example: one URI at 50/100 and one at 200/200 give progress 250, max 300, completed 1,
		 * and percentage (0.5 + 1) / 2 = 0.75. That is an average per URI, not 250/300.
		 */
		private synchronized void notifyUpdateProgress() {
			long progress = 0;
			long max = 0;
			long itemCount = progressListenerMap.size();
			long completedCount = 0;
			float allPercentage = 0;

			for(ProgressListenerImpl progressListener : progressListenerMap.values()) {
				synchronized(progressListener) {
					long itemProgress = progressListener.getProgress();
					long itemMax = progressListener.getMax();
					float percentage = progressListener.getPercentage();

					progress += itemProgress;
					max += itemMax;
					if (itemProgress == itemMax && itemMax != 0) {
						completedCount++;
					}
					allPercentage += percentage;
				}
			}

			allPercentage = allPercentage / (float)itemCount;

			this.progressListener.onDownloadProgress(progress, max, completedCount, itemCount, allPercentage);
		}

		@Override
		public synchronized ProgressListener getProgressListener(String key) {
			ProgressListenerImpl listener = progressListenerMap.get(key);
			if (listener == null) {
				listener = new ProgressListenerImpl(key);
				progressListenerMap.put(key, listener);
			}

			return listener;
		}
	}
	
	public interface OnProgressListener {
		public void onDownloadProgress(long progress, long max, long downloadedCount, long totalCount, float percentage);
	}
}
