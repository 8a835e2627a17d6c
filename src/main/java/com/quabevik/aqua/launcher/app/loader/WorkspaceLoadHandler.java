/*
 * Drives the asynchronous loading of a workspace for a LoadSession. As a Consumer it takes a Pair
 * whose first value is the Dock and whose second is the Desktop, and builds a Workspace from them.
 * It starts a dock load when a dock is present and a desktop load in every case; the two loads are
 * subscribed independently, with no order between their results. As a Function it turns a Folder
 * into a deferred Maybe that runs a FolderLoadTask for the same session.
 */
package com.quabevik.aqua.launcher.app.loader;

import app.common.AsyncLoadTask;

import com.quabevik.aqua.launcher.app.MultiCallback;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ModelLoader;
import com.quabevik.aqua.launcher.model.Workspace;

import io.reactivex.Scheduler;

import kotlin.Pair;

public final class WorkspaceLoadHandler implements io.reactivex.functions.Consumer, io.reactivex.functions.Function {
    public final LoadSession workspaceLoader;
    
    @Override public void accept(Object value) {
        LoadSession workspaceLoader = this.workspaceLoader;
        Pair pair = (Pair) value;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workspaceLoader, "this$0");
        // A null pair does nothing; a pair with a null desktop fails its null check below, after
        // any dock load has already been started.
        if (pair != null) {
            // Workspace takes the desktop first, although the pair holds the dock first.
            Workspace workspace = new Workspace((Desktop) pair.getSecond(), (Dock) pair.getFirst());
            Dock dock = (Dock) pair.getFirst();
            if (dock != null) {
                WorkspaceLoadStarter starter = new WorkspaceLoadStarter(workspaceLoader, 1);
                ModelLoader modelLoader = workspaceLoader.modelLoader;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(modelLoader, "modelLoader");
                // The dock task is given the session's modelLoader, while the desktop task below
                // is given its starter instead.
                AsyncLoadTask task = new AsyncLoadTask(dock, modelLoader, 5);
                io.reactivex.Maybe maybe = new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(task);
                Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();
                // The dock load subscribes and delivers on io.reactivex.schedulers.Schedulers.io(), whereas the desktop load
                // below delivers on io.reactivex.android.schedulers.AndroidSchedulers.mainThread().
                maybe.subscribeOn(scheduler).observeOn(scheduler).subscribe(new MultiCallback(dock, starter, workspace, 4), androidx.room.b_2.H);
            }
            WorkspaceLoadStarter starter = new WorkspaceLoadStarter(workspaceLoader, 0);
            
            Desktop desktop = (Desktop) pair.getSecond();
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(desktop, "desktop");
            AsyncLoadTask task = new AsyncLoadTask(desktop, starter, 4);
            new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(task).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer) new PanelListConsumer(starter, workspace), androidx.room.b_2.G);
        }
    }
    
    @Override public Object apply(Object value) {
        LoadSession workspaceLoader = this.workspaceLoader;
        Folder folder = (Folder) value;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workspaceLoader, "$workspaceLoader");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(folder, "it");
        FolderLoadTask loadTask = new FolderLoadTask(folder, workspaceLoader);
        // MaybeFromCallable is lazy, so the folder is not loaded until the returned Maybe is
        // subscribed.
        return new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(loadTask);
    }
    
    public WorkspaceLoadHandler(LoadSession workspaceLoader) {
        this.workspaceLoader = workspaceLoader;
    }
}
