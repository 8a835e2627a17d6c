/*
 * Makes sure the icon files an export needs are in the icon cache. run selects cache keys, either
 * every value in itemIcons or only those whose items appear in the chosen panels or either dock.
 * It skips keys whose static and animated images are already cached and passes the rest to
 * cacheIcons. cacheIcons trims storage, saves the icons on a five-thread pool and stops at the
 * first entry in iconCache.errors. The constructor does not set iconCache, yet run reads it for
 * every selected key with a non-empty uri.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import app.cache.SequentialWorkExecuter;

import android.os.Handler;
import android.os.Looper;

import androidx.room.s_2;

import app.effect.FileUtils2;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconManager;

import progress.IconSlot;

import com.quabevik.aqua.launcher.app.animicon.FenrevioIconFileStorageTrimPolicy;
import com.quabevik.aqua.launcher.app.error.ExternalStorageNotAvailableException;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class IconCacheTask implements SequentialWorkExecuter.Work {
	public IconCache iconCache;
	public Workspace firstWorkspace;
	public Workspace secondWorkspace;
	/**
	 * Maps each item to its icon's cache key; while this stays null, no key is selected.
	 */
	public Map<AbsItem, IconCache.CacheKey> itemIcons;
	/**
	 * When this is null, every key in itemIcons is selected without checking where its item lives.
	 */
	public int[] panelIndexes;
	public Set<IconCache.CacheKey> selectedIcons = new HashSet<>();
	public ProgressCallback progressCallback;

	public IconCacheTask(Workspace firstWorkspace, Workspace secondWorkspace, int[] panelIndexes, ProgressCallback progressCallback) {
		this.secondWorkspace = secondWorkspace;
		this.firstWorkspace = firstWorkspace;
		this.panelIndexes = panelIndexes;
		this.progressCallback = progressCallback;
	}

	@Override
	public void run(SequentialWorkExecuter.WorkState workState) {
		if (panelIndexes == null) {
			if (itemIcons != null) {
				selectedIcons.addAll(itemIcons.values());
			}
		} else {
			List<Panel> exportPanels = new ArrayList<>();
            AbsItemContainer firstDesktop = firstWorkspace.getDesktop();
            AbsItemContainer secondDesktop = secondWorkspace.getDesktop();
			// The indexes run across both desktops; those below the first desktop's panel count
			// address it, and the rest continue into the second. For example, with 3 panels in the
			// first desktop, index 4 picks the second desktop's panel 1.
			for(int panelIndex : panelIndexes) {
                if (panelIndex < firstDesktop.getChildCount()) {
                    exportPanels.add((Panel) firstDesktop.getChildAt(panelIndex));
                } else {
                    exportPanels.add((Panel) secondDesktop.getChildAt(panelIndex - firstDesktop.getChildCount()));
                }
			}
			AbsItemContainer firstDock = firstWorkspace.getDock();
			AbsItemContainer secondDock = secondWorkspace.getDock();

			if (itemIcons != null) {
				Set<AbsItem> allItems = itemIcons.keySet();
				for (AbsItem item : allItems) {
					boolean inUse = false;
					// An item counts as in use when its id is found in any chosen panel or in
					// either dock, and only then is its key selected.
					long id = item.getId();

					for (Panel panel : exportPanels) {
						if (panel.findById(id) != null) {
							inUse = true;
							break;
						}
					}
					if (!inUse && firstDock.findById(id) != null) {
						inUse = true;
					}

					if (!inUse && secondDock.findById(id) != null) {
						inUse = true;
					}

					if (inUse) {
						IconCache.CacheKey cacheKey = itemIcons.get(item);
						selectedIcons.add(cacheKey);
					}
				}
			}
		}

		List<IconCache.CacheKey> iconsToCache = new ArrayList<IconCache.CacheKey>();
		for (IconCache.CacheKey cacheKey: selectedIcons) {
			String uri = cacheKey.uri;
			// Keys with an empty uri are skipped, so neither their static nor their animated image
			// is cached.
			if (uri.isEmpty())
				continue;

			String gifUri = cacheKey.animatedUri;
			boolean cachedIcon = iconCache.isCached(uri);
			// A key with no animated uri counts as cached for that part, leaving the static image
			// to decide.
			boolean cachedAnimatedIcon = gifUri == null ? true : iconCache.isCached(gifUri);
			
			if (!cachedIcon || !cachedAnimatedIcon) {
				// insert icon item to be cached
				iconsToCache.add(cacheKey);
			}
		}

		if (!iconsToCache.isEmpty()) {
			try {
				ProgressListenerFactory progressListenerFactory = new ProgressListenerFactory(progressCallback);
				cacheIcons(iconsToCache, progressListenerFactory);
			} catch (Throwable t) {
				// Thread.interrupted also clears the interrupt flag; when the flag was set, the
				// failure is dropped and nothing is recorded on workState.
				if (!Thread.interrupted()) {
					// An IOException that occurs while external storage is unavailable is reported
					// as an ExternalStorageNotAvailableException wrapping the original.
					if (t instanceof IOException && FileUtils2.isExternalStorageUnavailable()) {
						ExternalStorageNotAvailableException exception = new ExternalStorageNotAvailableException(t);
						workState.cancelled = true;
						workState.error = exception;
					} else {
						workState.cancelled = true;
						workState.error = t;
					}
				}
			}
		}
	}
	
	public final void cacheIcons(List<IconCache.CacheKey> iconsToCache, ProgressListenerFactory progressListenerFactory) throws Exception {
		IconCache iconCache = this.iconCache;

		// Both icon directories are trimmed before any new file is saved.
		iconCache.trimStorage(IconManager.getMyIconDir(), FenrevioIconFileStorageTrimPolicy.TrimIconTarget.MYICON);
		iconCache.trimStorage(IconManager.getAnimatedMyIconDir(), FenrevioIconFileStorageTrimPolicy.TrimIconTarget.ANIMATED_ICON);

		// At most five saves run at once; shutdown lets queued tasks finish but accepts no new
		// ones.
		ExecutorService executor = Executors.newFixedThreadPool(5);
		for (IconCache.CacheKey cacheKey: iconsToCache) {
			IconCache.IconRequest iconRequest = new IconCache.IconRequest(
					cacheKey, progressListenerFactory);
			executor.execute(iconCache.new SaveTask(iconRequest));
		}
		executor.shutdown();
		try {
			// Polls once a second. The first error in iconCache.errors cancels the remaining tasks
			// and is thrown, also when every task has already ended.
			do {
				boolean stopWaiting = executor.awaitTermination(1,TimeUnit.SECONDS);

				Exception error = null;
				synchronized (iconCache.errors){
					if (!iconCache.errors.isEmpty()) {
						error = iconCache.errors.get(0);
					}
				}
				if (error == null) {
					if (stopWaiting)
						break;
					continue;
				}

				// shutdownNow interrupts the running saves and drops the queued ones before the
				// error is thrown.
				executor.shutdownNow();
				throw error;

			} while(true);
		} catch(InterruptedException e) {
			// If this thread is interrupted while waiting, the pool is stopped the same way and
			// the InterruptedException reaches run's catch.
			executor.shutdownNow();
			throw e;
		}
	}


	public class ProgressListenerFactory implements IconCache.Source {

		/**
		 * Holds one listener per URI; getListener is synchronized so concurrent save threads share
		 * the same instance for a given URI.
		 */
		public Map<String, IconProgressListener> listeners = new HashMap<String, IconProgressListener>();
		public ProgressCallback callback;
		public Handler mainHandler;

		public ProgressListenerFactory(ProgressCallback callback) {
			mainHandler = new Handler(Looper.getMainLooper());
			this.callback = callback;
		}


		public synchronized IconSlot getListener(String uri) {
			IconProgressListener listener = listeners.get(uri);
			if (listener == null) {
				listener = new IconProgressListener(uri);
				listeners.put(uri, listener);
			}
			return listener;
		}

		public class IconProgressListener implements IconSlot {
			
			public float progress;

			public IconProgressListener(String uri) {

			}
			
			@Override
			public void onProgress(long bytesRead, long totalBytes) {
				synchronized (this) {
					// Example: 512 of 2048 bytes gives 0.25. With an unknown or zero total the
					// progress is taken as 0.
					progress = totalBytes > 0 ? (float) bytesRead / totalBytes : 0f;
					// Each update posts a runnable built from the factory to the main thread.
					mainHandler.post(new s_2(ProgressListenerFactory.this, 9));
				}
			}

		}

	}

	public interface ProgressCallback {
		void onProgress(float progress);
	}
}
