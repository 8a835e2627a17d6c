package com.quabevik.aqua.launcher.app.loader;

import app.common.AsyncLoadTask;

import com.quabevik.aqua.launcher.app.CustomLogExecutor;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ModelLoader;
import com.quabevik.aqua.launcher.model.Workspace;

import je.r_2;

import kotlin.Pair;

public final class WorkspaceLoadHandler implements me.h_2, me.g {
    public final LoadSession workspaceLoader;
    
    /**
     * A null pair does nothing. The Workspace is built from both halves before either is loaded,
     * with the first half as the Dock and the second as the Desktop.
     */
    @Override public void accept(Object value) {
        LoadSession workspaceLoader = this.workspaceLoader;
        Pair pair = (Pair) value;
        vh.c_2.i(workspaceLoader, "this$0");
        if (pair != null) {
            Workspace workspace = new Workspace((Desktop) pair.getSecond(), (Dock) pair.getFirst());
            Dock dock = (Dock) pair.getFirst();
            // The dock is optional; without it only the desktop load below runs.
            if (dock != null) {
                WorkspaceLoadStarter starter = new WorkspaceLoadStarter(workspaceLoader, 1);
                ModelLoader modelLoader = workspaceLoader.modelLoader;
                vh.c_2.i(modelLoader, "modelLoader");
                AsyncLoadTask task = new AsyncLoadTask(dock, modelLoader, 5);
                je.i_2 maybe = new io.reactivex.internal.operators.maybe.d_2<>(task);
                r_2 scheduler = se.a_2.c;
                // The dock load subscribes and delivers on se.a_2.c, whereas the desktop load
                // below delivers on ke.a_2.a().
                maybe.e(scheduler).b(scheduler).c(new CustomLogExecutor(dock, starter, workspace, 4), androidx.room.b_2.H);
            }
            WorkspaceLoadStarter starter = new WorkspaceLoadStarter(workspaceLoader, 0);
            
            Desktop desktop = (Desktop) pair.getSecond();
            // The desktop must be non-null here, even though the dock may be null.
            vh.c_2.i(desktop, "desktop");
            AsyncLoadTask task = new AsyncLoadTask(desktop, starter, 4);
            new io.reactivex.internal.operators.maybe.d_2<>(task).e(se.a_2.c).b(ke.a_2.a())
                .c(new androidx.room.i_2(starter, workspace, 4), androidx.room.b_2.G);
        }
    }
    
    /**
     * Wraps a per-folder load task in a Maybe for the caller to subscribe to.
     */
    @Override public Object apply(Object value) {
        LoadSession workspaceLoader = this.workspaceLoader;
        Folder folder = (Folder) value;
        vh.c_2.i(workspaceLoader, "$workspaceLoader");
        vh.c_2.i(folder, "it");
        com.quabevik.aqua.launcher.app.fenrevio.previous.DialogLoadTask loadTask = new com.quabevik.aqua.launcher.app.fenrevio.previous.DialogLoadTask(folder, workspaceLoader, 1);
        return new io.reactivex.internal.operators.maybe.d_2<>(loadTask);
    }
    
    public WorkspaceLoadHandler(LoadSession workspaceLoader) {
        this.workspaceLoader = workspaceLoader;
    }
}
