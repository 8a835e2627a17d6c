/*
 * Builds the launcher's workspace model in the background and hands it to a listener on the UI
 * thread. doInBackground first makes sure a desktop and a dock exist, creating and saving defaults
 * when the store has none. It then loads the dock's children, the desktop's panels and each
 * panel's children, publishing every step as a Runnable that onProgressUpdate runs on the UI
 * thread to call the matching Listener method. Children arrive in chunks of ITEM_CHUNK_SIZE, and
 * any folders found are handed to separate FolderChildrenLoader tasks tracked in
 * folderChildrenLoaders. onPostExecute waits for those folder loaders on another task before
 * reporting onCompleted, while cancellation stops them and reports onCancelled instead.
 */
package com.quabevik.aqua.launcher.app.loader;

import android.os.AsyncTask;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.LoaderContext;
import com.quabevik.aqua.launcher.model.LoaderListener;
import com.quabevik.aqua.launcher.model.ModelLoader;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress values are Runnables rather than data, so each background step decides which listener
 * call the UI thread makes. The result is null whenever cancellation is seen mid-load.
 */
public class WorkspaceLoader extends AsyncTask<Void, Runnable, Workspace> {
    /**
     * Number of items gathered before a chunk is published.
     */
    public static final int ITEM_CHUNK_SIZE = 6;

    /**
     * Empty implementation of every Listener method, so a caller can extend it and override only
     * the callbacks it needs.
     */
    public static class ListenerAdapter implements Listener {
        @Override
        public void onDesktopPanelsCount(int numPanels) {}

        @Override
        public void onDockLoaded(Dock dock) {}
        @Override
        public void onDockItemsLoaded(List<AbsItem> chunkedItems, int progress, int progressMax) {}

        @Override
        public void onDesktopPanelsLoaded(List<Panel> panels) {}
        @Override
        public void onDesktopPanelChildrenLoaded(Panel panel, List<AbsItem> chunkedChildren, int progress, int progressMax) {}

        @Override
        public void onFolderChildrenLoaded(Folder folder, List<AbsItem> chunkedChildren, int progress, int progressMax) {}

        @Override
        public void onCompleted(WorkspaceLoader loader, Workspace workspace) {}

        @Override
        public void onCancelled(WorkspaceLoader loader) {}

        @Override
        public void onCreateDefaultDesktop(Desktop desktop, ItemDao itemDao) {}
        @Override
        public void onCreateDefaultDock(Dock dock, ItemDao itemDao) {}
    }

    /**
     * Most callbacks run on the UI thread, through onProgressUpdate, onPostExecute or onCancelled.
     * onCreateDefaultDesktop and onCreateDefaultDock are called straight from doInBackground, on
     * the worker thread, right after the new container has been saved.
     */
    public interface Listener {
        void onDesktopPanelsCount(int numPanels);

        void onDockLoaded(Dock dock);
        void onDockItemsLoaded(List<AbsItem> chunkedItems, int progress, int progressMax);

        void onDesktopPanelsLoaded(List<Panel> panels);
        void onDesktopPanelChildrenLoaded(Panel panel, List<AbsItem> chunkedChildren, int progress, int progressMax);
        void onFolderChildrenLoaded(Folder folder, List<AbsItem> chunkedChildren, int progress, int progressMax);

        void onCompleted(WorkspaceLoader loader, Workspace workspace);
        void onCancelled(WorkspaceLoader loader);

        /**
         * Called after the new desktop is saved, so the listener can store default content through
         * the given DAO before countDesktopPanels reads the store again.
         */
        void onCreateDefaultDesktop(Desktop desktop, ItemDao itemDao);
        void onCreateDefaultDock(Dock dock, ItemDao itemDao);
    }

    private final ModelLoader modelLoader;
    private final Listener listener;
    /**
     * Folder loaders started so far. ExecuteFolderChildrenLoader adds them on the UI thread,
     * FolderChidlrenLoadCheckingTask waits on them and onCancelled cancels them.
     */
    private List<FolderChildrenLoader> folderChildrenLoaders = new ArrayList<FolderChildrenLoader>();

    public WorkspaceLoader(ModelLoader modelLoader, Listener listener) {
        this.modelLoader = modelLoader;
        this.listener = listener;
    }

    @Override
    protected Workspace doInBackground(Void... params) {
        LauncherApplication app = LauncherApplication.getInstance();
        app.getAppWidgetManager().validateProviderInfoCache();

        // app provider들을 검증함

        countDesktopPanels();

        // desktop panel 갯수 설정

        if (isCancelled())
            return null;

        Dock dock = loadDock();

        // dock loading

        if (isCancelled())
            return null;

        // Must follow countDesktopPanels, which ensures at least one desktop exists; loadDesktop
        // throws AssertionError otherwise.
        Desktop desktop = loadDesktop();

        if (isCancelled())
            return null;

        // Reached only when no cancellation was seen. A cancelled run returns null earlier, and
        // AsyncTask then calls onCancelled instead of onPostExecute.
        Workspace workspace = new Workspace(desktop, dock);
        return workspace;
    }

    /**
     * The list passed in is reused and cleared as soon as the call returns, so an implementation
     * must copy it before handing it to another thread, as the Notify runnables do.
     */
    private interface ChunkedItemsCallback {
        void onItemsLoaded(List<AbsItem> chunkedItems, int progress, int progressMax);
    }

    /**
     * Runs synchronously on the worker thread: the model loader calls back once per child, items
     * are batched into chunkedItems, and folders are kept aside so their own children can be
     * loaded later by a separate task.
     */
    private void loadContainerItemChildren(AbsItemContainer container, ModelLoader modelLoader, final ChunkedItemsCallback cb) {
        final List<AbsItem> chunkedItems = new ArrayList<AbsItem>();
        final List<Folder> folders = new ArrayList<Folder>();

        // container 속한 children을 불러들임 (Dock, Panel)
        // 불러들인 item이 ChunkedItemsCallback에 전달됨 6개씩
        // 폴더의 경우는 따로 정리된다.

        modelLoader.loadItemChildren(container, new LoaderListener<AbsItem>() {
            @Override
            public void onLoadItem(LoaderContext loaderContext, AbsItem data) {
                if (isCancelled()) {
                    // Tells the model loader to stop delivering further children, rather than just
                    // ignoring them.
                    loaderContext.cancelLoading();
                    return;
                }

                chunkedItems.add(data);
                if (data instanceof Folder)
                    folders.add((Folder)data);

                // Full chunks report the loader context's own progress and max; clearing
                // afterwards lets the same list collect the next chunk.
                if (chunkedItems.size() >= ITEM_CHUNK_SIZE) {
                    cb.onItemsLoaded(chunkedItems, loaderContext.getProgress(), loaderContext.getProgressMax());
                    chunkedItems.clear();
                }
            }
        });

        // A cancelled load neither flushes the partial chunk nor starts folder loading.
        if (isCancelled())
            return;

        if (chunkedItems.size() > 0) {
            // The leftover chunk reports the container's child count as both progress and max,
            // marking the container as done. For example, 14 children flush 6 and 6 while loading,
            // then these last 2 with 14/14.
            cb.onItemsLoaded(chunkedItems, container.getChildCount(), container.getChildCount());
            chunkedItems.clear();
        }

        // folder는 따로 비동기 task를 호출해서 불러들임.
        // ExecuteFolderChildrenLoader
        // 폴더 안의 자식의 아이템들이 불러들여진다.
        if (folders.size() > 0) {
            // Folder loaders are started from the UI thread, because this runnable is executed in
            // onProgressUpdate, which also records the loader in folderChildrenLoaders.
            publishProgress(new ExecuteFolderChildrenLoader(folders));
        }
    }

    private void countDesktopPanels() {
        ItemDao itemDao = modelLoader.getItemDao();

        // desktop이 없으면 기본 desktop을 만들어 저장한다.

        ItemDao.Query query = itemDao.query().type(Desktop.class);
        List<AbsItem> desktops = query.list();
        if (desktops.size() == 0) {
            createDefaultDesktopAndSave(itemDao);
            // The same query runs again so the freshly saved default desktop is read back from the
            // store.
            desktops = query.list();
        }

        // Only the first desktop found is used, here and in loadDesktop.
        Desktop desktop = (Desktop)desktops.get(0);

        // desktop에 속한 panel의 갯수를 count 한다.
        int numPanels = itemDao.query().containerId(desktop.getId()).count();

        // onDesktopPanelsCount()로 응답한다.
        publishProgress(new NotifyDesktopPanelsCount(numPanels));
    }

    private Dock loadDock() {
        ItemDao itemDao = modelLoader.getItemDao();
        ItemDao.Query query = itemDao.query().type(Dock.class);
        List<AbsItem> docks = query.list();

        // dock 데이터가 없는 경우 만들어 넣어준다.
        // 그리고 dock을 불러들인다.

        if (docks.size() == 0) {
            createDefaultDockAndSave(itemDao);
            // Re-reads the store so the saved default dock is picked up.
            docks = query.list();
        }

        Dock dock = (Dock)docks.get(0);
        // The dock is announced before any of its children, so onDockLoaded always precedes
        // onDockItemsLoaded.
        publishProgress(new NotifyDockLoaded(dock));

        loadContainerItemChildren(dock, modelLoader, new ChunkedItemsCallback() {
            @Override
            public void onItemsLoaded(List<AbsItem> chunkedItems, int progress, int progressMax) {
                publishProgress(new NotifyDockItemsLoaded(chunkedItems, progress, progressMax));
            }
        });

        return dock;
    }

    /**
     * Runs on the worker thread. The listener gets the saved dock and the DAO so it can store
     * default dock items before loadDock queries again.
     */
    private void createDefaultDockAndSave(ItemDao itemDao) {
        Dock dock = new Dock();
        itemDao.save(dock);

        listener.onCreateDefaultDock(dock, itemDao);
    }

    /**
     * Returns null if cancellation is seen after either the panel load or the panel-children load.
     */
    private Desktop loadDesktop() {
        ItemDao itemDao = modelLoader.getItemDao();

        List<AbsItem> desktops = itemDao.query().type(Desktop.class).list();
        if (desktops.size() == 0)
            throw new AssertionError(); // this won't ever happen. (see: countDesktopPanels)

        Desktop desktop = (Desktop)desktops.get(0);
        // Panels are announced before any panel children, so onDesktopPanelsLoaded comes before
        // onDesktopPanelChildrenLoaded for this desktop.
        loadDesktopPanels(desktop, modelLoader);
        if (isCancelled())
            return null;

        loadDesktopPanelChildren(desktop, modelLoader);
        if (isCancelled())
            return null;

        return desktop;
    }

    // 가장 먼저 만들어지는 넘이 Desktop이다.
    // onCreateDefaultDesktop()로 전달해서 default desktop을 만들어준다.
    private void createDefaultDesktopAndSave(ItemDao itemDao) {
        Desktop desktop = new Desktop();
        itemDao.save(desktop);

        listener.onCreateDefaultDesktop(desktop, itemDao);
    }

    // 불러들인 panel들을 onDesktopPanelsLoaded()로 전달해서 데스크톱을 채워준다.
    private void loadDesktopPanels(Desktop desktop, ModelLoader modelLoader) {
        // Panels are collected in full and published as one list, not chunked.
        final List<Panel> panels = new ArrayList<Panel>();

        modelLoader.loadItemChildren(desktop, new LoaderListener<Panel>() {
            @Override
            public void onLoadItem(LoaderContext loaderContext, Panel data) {
                if (isCancelled()) {
                    loaderContext.cancelLoading();
                    return;
                }

                panels.add(data);
            }
        });

        if (isCancelled())
            return;

        // The list is handed over without a copy; nothing modifies it after this point.
        publishProgress(new NotifyDesktopPanelsLoaded(panels));
    }

    // panel별 children을 onDesktopPanelChildrenLoaded()로 전달해서 데스크톱을 채워준다.
    private void loadDesktopPanelChildren(Desktop desktop, ModelLoader modelLoader) {
        // Panels are processed one at a time, so each panel's chunks and its folder hand-off are
        // published before the next panel starts.
        for (final Panel panel : desktop.children(Panel.class)) {
            loadContainerItemChildren(panel, modelLoader, new ChunkedItemsCallback() {
                @Override
                public void onItemsLoaded(List<AbsItem> chunkedItems, int progress, int progressMax) {
                    publishProgress(new NotifyDesktopPanelChildrenLoaded(panel, chunkedItems, progress, progressMax));
                }
            });

            // Stops after the current panel once cancelled; loadDesktop then returns null.
            if (isCancelled())
                break;
        }
    }

    // listener를 호출하기 위해 runnable만들어서 넘긴다.
    @Override
    protected void onProgressUpdate(Runnable... values) {
        // Every publishProgress call in this class passes exactly one Runnable, so only values[0]
        // is run. Once cancelled, queued runnables are dropped, which also means no new folder
        // loader is started.
        if (!isCancelled())
            values[0].run();
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled(this);

        // Because onProgressUpdate skips runnables after cancellation, no loader is added after
        // this point. The ones already started are cancelled without interrupting their threads.
        for (FolderChildrenLoader loader : folderChildrenLoaders) {
            loader.cancel(false);
        }

        folderChildrenLoaders.clear();
    }

    @Override
    protected void onPostExecute(Workspace workspace) {
        // onCompleted is deferred to a second task so waiting on folder loaders happens off the UI
        // thread. AsyncTask posts progress and the result through the same main-thread handler in
        // order, so every queued folder runnable has already run here.
        FolderChidlrenLoadCheckingTask task = new FolderChidlrenLoadCheckingTask(workspace);
        task.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
    }

    /**
     * Blocks on each folder loader in turn, then reports completion with the workspace it was
     * given.
     */
    class FolderChidlrenLoadCheckingTask extends AsyncTask<Void, Void, Void> {
        private Workspace workspace;

        public FolderChidlrenLoadCheckingTask(Workspace workspace) {
            this.workspace = workspace;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // get() returns once a loader ends. Any exception, including the one get() throws for
            // a cancelled loader, is swallowed so a failing folder loader cannot hold back
            // onCompleted.
            for (FolderChildrenLoader task : folderChildrenLoaders)
                try {task.get(); } catch (Exception e) {}

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after every folder loader has ended, whether it finished,
            // failed or was cancelled.
            listener.onCompleted(WorkspaceLoader.this, workspace);
        }
    }

    /**
     * Carries the panel count computed on the worker thread into the listener call on the UI
     * thread.
     */
    private class NotifyDesktopPanelsCount implements Runnable {
        final int numPanels;
        NotifyDesktopPanelsCount(int numPanels) {
            this.numPanels = numPanels;
        }

        @Override
        public void run() {
            listener.onDesktopPanelsCount(numPanels);
        }
    }

    private class NotifyDockLoaded implements Runnable {
        final Dock dock;
        NotifyDockLoaded(Dock dock) {
            this.dock = dock;
        }

        @Override
        public void run() {
            listener.onDockLoaded(dock);
        }
    }

    private class NotifyDockItemsLoaded implements Runnable {
        final List<AbsItem> chunkedItems;
        final int progress, progressMax;
        NotifyDockItemsLoaded(List<AbsItem> chunkedItems, int progress, int progressMax) {
            // Copied because the caller clears the chunk list right after publishing, before this
            // runnable runs on the UI thread.
            this.chunkedItems = new ArrayList<AbsItem>(chunkedItems);
            this.progress = progress;
            this.progressMax = progressMax;
        }

        @Override
        public void run() {
            listener.onDockItemsLoaded(chunkedItems, progress, progressMax);
        }
    }

    private class NotifyDesktopPanelsLoaded implements Runnable {
        final List<Panel> panels;
        NotifyDesktopPanelsLoaded(List<Panel> panels) {
            this.panels = panels;
        }

        @Override
        public void run() {
            listener.onDesktopPanelsLoaded(panels);
        }
    }

    private class NotifyDesktopPanelChildrenLoaded implements Runnable {
        final Panel panel;
        final List<AbsItem> chunkedChildren;
        final int progress, progressMax;
        NotifyDesktopPanelChildrenLoaded(Panel panel, List<AbsItem> chunkedChildren, int progress, int progressMax) {
            this.panel = panel;
            // Copied for the same reason as in NotifyDockItemsLoaded.
            this.chunkedChildren = new ArrayList<AbsItem>(chunkedChildren);
            this.progress = progress;
            this.progressMax = progressMax;
        }

        @Override
        public void run() {
            listener.onDesktopPanelChildrenLoaded(panel, chunkedChildren, progress, progressMax);
        }
    }

    /**
     * Starts a FolderChildrenLoader for the folders of one container and acts as its listener,
     * forwarding folder chunks to the workspace listener.
     */
    private class ExecuteFolderChildrenLoader implements Runnable, FolderChildrenLoader.Listener {
        final List<Folder> folders;
        ExecuteFolderChildrenLoader(List<Folder> folders) {
            this.folders = new ArrayList<Folder>(folders);
        }

        @Override
        public void run() {
            FolderChildrenLoader task = new FolderChildrenLoader(folders, modelLoader, this);
            // Runs on the shared general executor from ThreadPoolManager rather than AsyncTask's
            // default executor.
            task.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
            folderChildrenLoaders.add(task);
        }

        @Override
        public void onFolderChildrenLoaded(Folder folder, List<AbsItem> chunkedChildren, int progress, int progressMax) {
            // Checks the outer WorkspaceLoader's cancellation, so folder chunks still queued are
            // dropped once the workspace load is cancelled.
            if (!isCancelled())
                listener.onFolderChildrenLoaded(folder, chunkedChildren, progress, progressMax);
        }

        @Override
        public void onCompleted(FolderChildrenLoader loader, List<Folder> folders) {
        }

        @Override
        public void onCancelled(FolderChildrenLoader loader) {
        }
    }

    /**
     * Loads the children of the given folders in the background, one folder after another, the way
     * WorkspaceLoader loads panel children: chunks of six reach the listener on the UI thread, the
     * last partial chunk reports the folder's child count as both progress and max, and onCompleted
     * follows once every folder is loaded. A cancelled loader reports onCancelled instead.
     */
    public static class FolderChildrenLoader extends AsyncTask<Void, FolderItems, List<Folder>> {
        public interface Listener {
            void onFolderChildrenLoaded(Folder folder, List<AbsItem> chunkedChildren, int progress, int progressMax);

            void onCompleted(FolderChildrenLoader loader, List<Folder> folders);

            void onCancelled(FolderChildrenLoader loader);
        }

        private static final int CHILD_CHUNK_SIZE = 6;

        private final List<Folder> folders;
        private final ModelLoader modelLoader;
        private final Listener listener;

        public FolderChildrenLoader(List<Folder> folders, ModelLoader modelLoader, Listener listener) {
            this.folders = folders;
            this.modelLoader = modelLoader;
            this.listener = listener;
        }

        @Override
        protected List<Folder> doInBackground(Void... params) {
            for (final Folder folder : folders) {
                // Checked between folders so a cancelled loader stops before starting the next
                // one. Returning null leads AsyncTask to onCancelled.
                if (isCancelled())
                    return null;
                final List<AbsItem> chunkedChildren = new ArrayList<AbsItem>();
                modelLoader.loadItemChildren(folder, new LoaderListener<AbsItem>() {
                    @Override
                    public void onLoadItem(LoaderContext loaderContext, AbsItem data) {
                        if (isCancelled()) {
                            loaderContext.cancelLoading();
                            return;
                        }
                        chunkedChildren.add(data);
                        if (chunkedChildren.size() >= CHILD_CHUNK_SIZE) {
                            // The chunk is copied before publishing because the list is cleared
                            // right after and reused for this folder's next chunk.
                            publishProgress(new FolderItems(folder, new ArrayList<AbsItem>(chunkedChildren),
                                    loaderContext.getProgress(), loaderContext.getProgressMax()));
                            chunkedChildren.clear();
                        }
                    }
                });
                if (isCancelled())
                    return null;
                if (chunkedChildren.size() > 0) {
                    publishProgress(new FolderItems(folder, new ArrayList<AbsItem>(chunkedChildren),
                            folder.getChildCount(), folder.getChildCount()));
                }
            }
            return folders;
        }

        @Override
        protected void onProgressUpdate(FolderItems... values) {
            // Loops over all values, although each publishProgress call here passes a single
            // FolderItems.
            for (FolderItems items : values)
                listener.onFolderChildrenLoaded(items.getFolder(), items.getChildren(), items.getProgress(), items.getProgressMax());
        }

        @Override
        protected void onPostExecute(List<Folder> result) {
            listener.onCompleted(this, result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
        }
    }
}
