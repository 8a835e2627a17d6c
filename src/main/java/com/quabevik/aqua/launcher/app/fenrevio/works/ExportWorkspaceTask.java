/*
 * Prepares an export of the chosen desktop panels and the dock as background work. run copies them
 * into a new Workspace, strips excluded items and gathers widget config data and animated-shortcut
 * markers through a tree traversal. It then enforces a size cap on the widget data and takes or
 * reuses panel screenshots. Results are passed back through workState.pendingResults under fixed
 * keys, and any failure is recorded on workState rather than thrown. Temporary output goes to
 * upload_temp under the app files dir, which run wipes first.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import app.cache.SequentialWorkExecuter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.effect.FileUtils2;

import com.quabevik.aqua.launcher.app.FenrevioCallbacks;
import com.quabevik.aqua.launcher.app.appwidget.BuzzAppWidgetConfigDataLoader;
import com.quabevik.aqua.launcher.app.error.ExportWidgetDatasMaxReachedException;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioCallbackAdapter;
import com.quabevik.aqua.launcher.app.fenrevio.PanelScreenshotHelper;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.common.util.RunOnUISync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ExportWorkspaceTask implements SequentialWorkExecuter.Work {
    public final Context context;
    public final WorkspaceView workspaceView;
    public final Workspace workspace;
    /**
     * These are indexes into the live desktop's children; buildDesktop and captureScreenshots both
     * rely on them being valid panel positions.
     */
    public final int[] panelIndexes;

    /**
     * When this list is empty or its first file has zero length, run captures new screenshots
     * instead.
     */
    public List<File> screenshots;
    /**
     * buildWidgetConfigs reads this after its wait and throws it when it is non-null.
     */
    public RuntimeException loadError;
    public File uploadDir;
    public float screenshotScale;
    public boolean animateIcons;


    public ExportWorkspaceTask(Context context, WorkspaceView workspaceView, int[] panelIndexes, List<File> screenshots) {
        this.context = context;
        this.workspaceView = workspaceView;
        // The view's tag must hold a Workspace when the task is built, or this cast fails.
        this.workspace = (Workspace) workspaceView.getTag();
        this.panelIndexes = panelIndexes;
        this.screenshots = screenshots;

        new Handler();
        uploadDir = new File(context.getFilesDir(), "upload_temp");

        screenshotScale = 1.0f;
        animateIcons = true;
    }

    @Override
    public void run(SequentialWorkExecuter.WorkState workState) {
        try {
            // Wiping the directory first keeps files from an earlier export from mixing with this
            // one.
            FileUtils2.deleteRecursively(uploadDir);
            uploadDir.mkdirs();

            Desktop desktop = buildDesktop();
            // The dock is copied, so emptying or pruning it below leaves the live dock untouched.
            Dock dock = workspace.getDock().newCopy();
            if (!workspaceView.getDisplayOptions().autoRotate) { // the dock option (flag 4)
                dock.removeAllChildren();
            }

            removeExcludedItems(dock);

            Workspace exportedWorkspace = new Workspace(desktop, dock);

            ArrayList<AppWidgetItem> appwidgets = new ArrayList<>();
            HashMap<AppWidgetItem, byte[]> appWidgetData = new HashMap<>();
            String[] widgetConfigDataBanLists = context.getResources().getStringArray(R.array.widget_configdata_ban_lists);
            HashSet gifShortcuts = new HashSet<>();
            // The traversal fills appWidgetData, appwidgets and gifShortcuts from the exported
            // model; FenrevioCallbacks decides which items land where.
            ModelTreeUtil.traverse(exportedWorkspace, new FenrevioCallbacks(this, appWidgetData, widgetConfigDataBanLists, appwidgets, gifShortcuts));

            // A stop request is checked between the costly stages, and returning here puts no
            // results.
            if (workState.stopped)
                return;

            if (appwidgets.size() > 0) {
                // When a widget is already in the map, the loaded bytes replace its earlier entry.
                appWidgetData.putAll(buildWidgetConfigs(appwidgets));
            }

            int memory = 0;
            // Sums the byte lengths of all widget data. For example, entries of 1 MB, 2 MB and 2.5
            // MB total 5767168 bytes, which is above the 5242880 cap checked below.
            Iterator<Map.Entry<AppWidgetItem, byte[]>> appwidgetIterator = appWidgetData.entrySet().iterator();
            while(appwidgetIterator.hasNext()) {
                Map.Entry<AppWidgetItem, byte[]> entry = appwidgetIterator.next();
                memory += entry.getValue().length;
            }

            if (workState.stopped)
                return;

            // 5 MB
            if (5242880 < memory)
                throw new ExportWidgetDatasMaxReachedException("request size : " + memory);

            List<File> resultScreenshot;
            // 스크린샷이 생성되지 않았을 경우 새로 생성
            if (screenshots.isEmpty() || screenshots.get(0).length()==0) {
                resultScreenshot = captureScreenshots(uploadDir, panelIndexes, workspaceView, screenshotScale);
            } else
                resultScreenshot = screenshots;

            // has_animated_icons is true when the traversal put at least one shortcut into
            // gifShortcuts.
            workState.pendingResults.put("panelScreenshots", resultScreenshot);
            workState.pendingResults.put("selectedWorkspace", exportedWorkspace);
            workState.pendingResults.put("appwidget_configdatats", appWidgetData);
            workState.pendingResults.put("has_animated_icons", gifShortcuts.size() > 0);
        } catch(Throwable e) {
            // Any Throwable, including the size-cap exception, cancels the work and is stored
            // instead of propagating.
            workState.cancelled = true;
            workState.error = e;
        }
    }

    /**
     * Captures each listed panel on the UI thread (with wallpaper, without the status bar) and
     * saves it as a JPEG in dir. A panel whose capture is null is left out of the list.
     */
    public final List<File> captureScreenshots(File dir, int[] panelIndexes, final WorkspaceView workspaceView, final float scale) throws IOException {
        List<File> files = new ArrayList<>();
        RunOnUISync uiThread = new RunOnUISync(new Handler(Looper.getMainLooper()));
        for (final int panelIndex : panelIndexes) {
            // The capture runs through a handler on the main looper, and its bitmap comes back
            // here to be compressed on the calling thread.
            Bitmap bitmap = uiThread.runWork(() -> PanelScreenshotHelper.getPanelCapturedBitmap(workspaceView, panelIndex, scale, true, true, false));
            if (bitmap != null) {
                File file = new File(dir, "screenshot_" + panelIndex + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // Uses JPEG quality 80. The finally block closes the stream even when compress
                    // throws, and the file is listed only after a successful write.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    out.close();
                }
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Starts the loader and blocks the calling thread until the FenrevioCallbackAdapter or the
     * ErrorSignalAction signals loadFinishedCondition.
     */
    public final Map<AppWidgetItem, byte[]> buildWidgetConfigs(List<AppWidgetItem> appwidgets) {
        ReentrantLock lock = new ReentrantLock();
        Condition loadFinishedCondition = lock.newCondition();
        HashMap<AppWidgetItem, byte[]> appWidgetData = new HashMap<>();

        // The lock is held from before the loader starts until the wait begins.
        // awaitUninterruptibly releases it while waiting, ignores interrupts and retakes it before
        // returning.
        lock.lock();
        try {
            BuzzAppWidgetConfigDataLoader configLoader = new BuzzAppWidgetConfigDataLoader(appwidgets
                    ,new FenrevioCallbackAdapter(appWidgetData, lock, loadFinishedCondition, 1)
                    ,new ErrorSignalAction(this, lock, loadFinishedCondition));
            configLoader.loadWidgetConfig(context);
            loadFinishedCondition.awaitUninterruptibly();
        } finally {
            lock.unlock();
        }

        // Rethrowing here lets run's catch record the loader error on workState.
        if (loadError != null) {
            throw loadError;
        }

        return appWidgetData;
    }

    /**
     * Copies only the panels listed in panelIndexes, in that order, into a fresh Desktop; the live
     * panels stay unchanged.
     */
    public final Desktop buildDesktop() {
        Desktop desktop = new Desktop();

        AbsItemContainer desktopContainer = workspace.getDesktop();

        // With display mode 0 (desktop), every exported panel has its background removed.
        boolean clearBackground = workspaceView.getDisplayOptions().rowCount == 0;

        for (int idx : panelIndexes) {
            // Each index must point to a Panel, or the lookup or cast fails and run records the
            // error.
            Panel panel = ((Panel)desktopContainer.getChildAt(idx)).newCopy();
            if (clearBackground) {
                panel.setBackground(null);
            }
            removeExcludedItems(panel);
            desktop.addChild(panel);

            int panelNumXCells = panel.getNumXCells();
            int panelNumYCells = panel.getNumYCells();
            // Walks the children from last to first, so a removal does not shift the indexes still
            // to be visited.
            for (int i = panel.getChildCount(); --i >= 0;) {
                CellRect rect = ((CellItem)panel.getChildAt(i)).getCellRect();
                // Drops any item whose top-left cell lies outside the grid; on a 4x5 panel, an
                // item at cellX 4 or cellY 5 is removed. An item that starts inside the grid but
                // overhangs it is kept.
                if (rect.getCellX() >= panelNumXCells || rect.getCellY() >= panelNumYCells) {
                    panel.removeChildAt(i);
                }
            }
        }

        return desktop;
    }

    /**
     * Collects the matches in one pass and removes them afterwards, so the container is not
     * modified while it is being traversed.
     */
    public final void removeExcludedItems(AbsItemContainer container) {
        final ArrayList<AbsItem> excludes = new ArrayList<>();
        ModelTreeUtil.traverse(container, new ItemTraverseListener(excludes, 0));

        for (AbsItem excluded : excludes) {
            container.removeChild(excluded);
        }
    }
}
