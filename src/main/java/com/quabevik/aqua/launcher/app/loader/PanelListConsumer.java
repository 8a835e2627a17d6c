package com.quabevik.aqua.launcher.app.loader;

import com.quabevik.aqua.launcher.app.MultiCallback;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;

import java.util.List;

import app.common.AsyncLoadTask;

/**
 * Takes the desktop's panels from WorkspaceLoadHandler's desktop load: the session's callbacks get
 * the panel list, then each panel's children load on the io thread and reach the main thread in
 * chunks, as the dock's do (MultiCallback dispatches a chunk and loads its folders).
 */
public final class PanelListConsumer implements io.reactivex.functions.Consumer<List<Panel>> {
    public final WorkspaceLoadStarter starter;
    public final Workspace workspace;

    public PanelListConsumer(WorkspaceLoadStarter starter, Workspace workspace) {
        this.starter = starter;
        this.workspace = workspace;
    }

    @Override
    public void accept(List<Panel> panels) {
        LoadSession session = starter.getSession();
        session.callbacks.onPanelsLoaded(panels);
        for (Panel panel : panels) {
            new io.reactivex.internal.operators.maybe.MaybeFromCallable<Object>(new AsyncLoadTask(panel, session.modelLoader, 5))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new MultiCallback(panel, starter, workspace, 4), androidx.room.b_2.G);
        }
    }
}
