/*
 * Builds the export data on a worker thread. It first copies the chosen desktop panels and the
 * dock into a new Workspace. It then collects extra bytes for each widget, either from the
 * widget's fake data or by running a config loader posted through the Handler. Last, it writes one
 * JPEG screenshot per chosen panel into an upload temp folder under the external cache. run does
 * these steps in order, checks for a cancel request between them, and rejects widget data whose
 * total is above the size limit. The constructor needs a thread with a Looper, because new
 * Handler() binds to that thread.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.quabevik.aqua.launcher.app.appwidget.BuzzAppWidgetConfigDataLoader;
import com.quabevik.aqua.launcher.app.error.ExportWidgetDatasMaxReachedException;
import com.quabevik.aqua.launcher.app.fenrevio.PanelScreenshotHelper;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.converter.AppShortcutConverter;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;
import com.quabevik.aqua.launcher.util.legacy.FileHandler;
import com.quabevik.common.util.RunOnUISync;
import com.quabevik.common.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Builds the data for a fenrevio export: copies of the selected panels and the dock, widget config
 * bytes, and panel screenshots. Results are stored on the execute context only if every step
 * succeeds; any Throwable cancels it instead.
 */
public class PrepareExportDatasWork implements SequentialWorkExecuter.Work {

	public static final String KEY_PANELSCREENSHOTS = "panelScreenshots";
	public static final String KEY_WORKSPACE = "selectedWorkspace";
	public static final String KEY_APPWIDGET_CONFIG_DATAS = "appwidget_configdatats";
	/**
	 * Limit on the summed length of all widget byte arrays: 5 * 1024 * 1024 = 5,242,880 bytes.
	 * Only a total strictly above this makes run throw.
	 */
	private static final int WIDGETDATATS_MAX_SIZE = 5 * 1024 * 1024;
	private static final float SCREENSHOT_SCALE = 1.f;
	
	private Context context;
	private Handler handler;
	
	private WorkspaceView workspaceView;
	private Workspace workspace;
	private int[] panelIndices;
	
	public PrepareExportDatasWork(Context context, WorkspaceView workspaceView, int[] panelIndices) {
		this.context = context;
		this.workspaceView = workspaceView;
		// The model comes from the view's tag, so the view must already carry a Workspace tag or
		// this cast fails.
		this.workspace = (Workspace)workspaceView.getTag();
		this.panelIndices = panelIndices;
		// The no-argument Handler posts to the constructing thread's Looper; both the config
		// loader start and the screenshot capture run there.
		this.handler = new Handler();
	}
	
	@Override
	public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
		try {
			File uploadTempDir = getUploadTempDir();
			// Clears files from an earlier run before anything new is written; captureScreenshot
			// creates the folder again later.
			FileHandler.deleteFolder(uploadTempDir);
			
			// The traversal below converts and removes items on these copies, not on the workspace
			// read from the view.
			final Workspace workspaceItem = new Workspace(makeFenrevioDesktop(), makeFenrevioDock());
			
			final List<AppWidgetItem> reqLoadConfigDataItemList = new ArrayList<AppWidgetItem>();
			final Map<AppWidgetItem, byte[]> widgetExtraDatas = new HashMap<AppWidgetItem, byte[]>();
			final String[] ignoreWidgetPackageList = context.getResources().getStringArray(R.array.widget_configdata_ban_lists);
			ModelTreeUtil.traverse(workspaceItem.getDesktop(), new ModelTreeUtil.OnTraverseListener() {
				@Override
				public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
					// A widget with fake data takes its stored bytes and is never sent to the
					// loader, even when those bytes are null.
					if (item instanceof AppWidgetItem) {
						AppWidgetItem appWidgetItem = (AppWidgetItem)item;
						FakeItemData fakeData = appWidgetItem.getFakeData();
						if (fakeData != null) {
							byte[] extraDatas = fakeData.getExtraDatas();
							if (extraDatas != null)
								widgetExtraDatas.put(appWidgetItem, extraDatas);
							return;
						}
						
						String packageName = appWidgetItem.getProviderName().getPackageName();
						if (ignoreWidgetPackageList != null) {
							// binarySearch gives a correct answer only if the resource array is in
							// sorted order; a match leaves the widget with no config data.
							if (Arrays.binarySearch(ignoreWidgetPackageList, packageName) >= 0)
								return;
						}
						reqLoadConfigDataItemList.add(appWidgetItem);
					} else if (item instanceof ShortcutItem) {
						// Shortcuts are converted in place inside the copied tree when the
						// converter accepts them.
						AppShortcutConverter converter = new AppShortcutConverter();
						if (converter.willConvert(context, item))
							converter.convert(context, item);
					}
				}
			});
			// A cancel request ends run without setting any result and without calling cancel.
			if (executeContext.hasCancelReqeust())
				return;
			
			if (reqLoadConfigDataItemList.size() > 0) {
				Map<AppWidgetItem, byte[]> extraDatas = loadAppWidgetsConfigData(reqLoadConfigDataItemList);
				widgetExtraDatas.putAll(extraDatas);
			}
			
			int widgetDataSize = 0;
			// Example: two widgets with 3 MB and 2.5 MB of data give 5.5 MB, which is above the
			// limit; the exception thrown below is caught at the end of run and passed to cancel.
			for (Map.Entry<AppWidgetItem, byte[]> data: widgetExtraDatas.entrySet())
				widgetDataSize += data.getValue().length;
			
			if (executeContext.hasCancelReqeust())
				return;
			
			if (WIDGETDATATS_MAX_SIZE < widgetDataSize) {
				throw new ExportWidgetDatasMaxReachedException("request size : " + widgetDataSize);
			}
			
			// Screenshots are taken only after the size check passes, so an oversized export
			// writes no image files.
			executeContext.setResult(KEY_PANELSCREENSHOTS, captureScreenshot());
			executeContext.setResult(KEY_WORKSPACE, workspaceItem);
			executeContext.setResult(KEY_APPWIDGET_CONFIG_DATAS, widgetExtraDatas);
		} catch (Throwable e) {
			executeContext.cancel(e);
		}
	}
	
	private Desktop makeFenrevioDesktop() {
		Desktop newDesktop = new Desktop();
		Desktop desktop = workspace.getDesktop();
		// A row count of 0 is treated as desktop mode; in that mode each copied panel loses its
		// background.
		boolean isDesktopMode = workspaceView.getDisplayOptions().rowCount == 0;
		for (int i = 0; i < panelIndices.length; ++i) {
			int panelIndex = panelIndices[i];
			// Each index must be a valid child position in the live desktop, otherwise getChildAt
			// or the cast fails.
			Panel panel = (Panel)desktop.getChildAt(panelIndex);
			Panel newPanel = panel.newCopy();
			if (isDesktopMode)
				newPanel.setBackground(null);
			
			// Help items are removed before the panel is added, and cells outside the grid are
			// removed after it is added.
			removeImportUsedAppActionItem(newPanel);
			newDesktop.addChild(newPanel);
			removeInvisiblePanelChildren(newPanel);
		}
		
		return newDesktop;
	}
	
	private void removeInvisiblePanelChildren(Panel newPanel) {
		int numCols = newPanel.getNumXCells();
		int numRows = newPanel.getNumYCells();
		int childCount = newPanel.getChildCount();
		// Walks from the last child to the first so that removing index i does not shift children
		// still to be checked. Example: in a 4x5 panel an item at cellX 4 is dropped and one at
		// cellX 3 stays, whatever its span.
		for (int i = childCount - 1; i >= 0; --i) {
			CellItem child = (CellItem) newPanel.getChildAt(i);
			CellRect cr = child.getCellRect();
			if (cr.getCellX() >= numCols || cr.getCellY() >= numRows)
				newPanel.removeChildAt(i);
		}
	}

	private Dock makeFenrevioDock() {
		Dock dock = workspace.getDock();
		Dock newDock = dock.newCopy();
		// The dock's items are exported only when autoRotate is on; otherwise an empty dock copy
		// is kept.
		if (!workspaceView.getDisplayOptions().autoRotate) {
			newDock.removeAllChildren();
		}
		
		removeImportUsedAppActionItem(newDock);
		return newDock;
	}
	
	private void removeImportUsedAppActionItem(AbsItemContainer absItemContainer) {
		// Matches are gathered first and removed only after the traversal, so the tree is not
		// changed while it is being walked.
		final List<AbsItem> willRemoveItem = new ArrayList<AbsItem>();
		ModelTreeUtil.traverse(absItemContainer, new ModelTreeUtil.OnTraverseListener() {
			@Override
			public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
				if (!(item instanceof ShortcutItem))
					return;
				ShortcutItem shortcutItem = (ShortcutItem)item;
				if (shortcutItem.getIntent() == null)
					return;
				
				final String action = "com.quabevik.aqua.launcher.home.intent.action.SHOW_HELP_IMPORT_USED_APP";
				String itemAction = shortcutItem.getIntent().getAction();
				if (action.equals(itemAction)) {
					willRemoveItem.add(item);
				}
			}
		});
		for (AbsItem item : willRemoveItem) {
			absItemContainer.removeChild(item);
		}
	}

	// appWidget의 ConfigData 가져오는 작업
	private Map<AppWidgetItem, byte[]> loadAppWidgetsConfigData(final List<AppWidgetItem> appWidgets) {
		final Lock lock = new ReentrantLock();
		final Condition condition = lock.newCondition();
		final Map<AppWidgetItem, byte[]> appWidgetExtraDatas = new HashMap<AppWidgetItem, byte[]>();

		// The lock is taken before posting, and awaitUninterruptibly releases it only while
		// waiting. So finish cannot signal before this thread is waiting; without this, an early
		// signal would be lost and the wait would never end.
		lock.lock();
		try {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Both completion and cancellation call finish, so the waiting thread wakes up
					// on either outcome.
					BuzzAppWidgetConfigDataLoader.Listener configLoaderListener = new BuzzAppWidgetConfigDataLoader.Listener() {
						private void finish() {
							lock.lock();
							condition.signalAll();
							lock.unlock();
						}
						@Override
						public void onCompleted(BuzzAppWidgetConfigDataLoader loader, Map<AppWidgetItem, byte[]> appWidgetItemExtraDatas) {
							appWidgetExtraDatas.putAll(appWidgetItemExtraDatas);
							finish();
						}
						@Override
						public void onProgressUpdate(int progress, int progressMax) {
						}
						@Override
						public void onCancelled(BuzzAppWidgetConfigDataLoader loader) {
							// The failure is kept in a field and thrown on the calling thread
							// after it wakes up.
							errorCuase = (RuntimeException)loader.getErrorCause();
							finish();
						}
					};
					BuzzAppWidgetConfigDataLoader appWidgetConfigLoader = new BuzzAppWidgetConfigDataLoader(context, appWidgets, configLoaderListener);
					appWidgetConfigLoader.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
				}
			});
			// Blocks the worker until the loader reports back; interrupts do not end this wait.
			condition.awaitUninterruptibly();
		} finally {
			lock.unlock();
		}

		if (errorCuase != null)
			throw errorCuase;

		return appWidgetExtraDatas;
	}

	/**
	 * Written by the loader's cancel callback and read by loadAppWidgetsConfigData after the
	 * condition wakes it.
	 */
	private RuntimeException errorCuase;
	
	private File getUploadTempDir() {
		return new File(context.getExternalCacheDir(), "upload_temp");
	}
	
	public List<File> captureScreenshot() throws IOException {
		List<File> screenshotFilePaths = new ArrayList<File>();

		File parentDir = getUploadTempDir();
		// Makes the folder again because run deleted it at the start.
		parentDir.mkdir();
		
		for(final int curPanelIndex : panelIndices) {
			// The file is created before the capture; if the bitmap is null, the file stays on
			// disk but is left out of the returned list.
			File scrFile = FileHandler.createNewFile(new FileHandler.DefaultCreateNewFileCallback(parentDir, "screenshots"));
			// The capture runs on the Handler's thread while this worker waits for the returned
			// Bitmap.
			Bitmap bitmap = new RunOnUISync(handler).runWork(new RunOnUISync.ExecuteOnUIThreadRunnable<Bitmap>() {
				@Override
				public Bitmap onExecuteUIThread() {
					return PanelScreenshotHelper.getPanelCapturedBitmap(workspaceView, curPanelIndex, SCREENSHOT_SCALE, true, true, false);
				}
			});

			if (bitmap != null) {
				FileOutputStream out = new FileOutputStream(scrFile);
				try {
					// Compressed as JPEG at quality 80; the stream is closed in finally even if
					// compress throws.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				} finally {
					out.close();
				}
				screenshotFilePaths.add(scrFile);
			}
		}

		// Order follows panelIndices, skipping panels whose capture returned null.
		return screenshotFilePaths;
	}
	
}
