package com.quabevik.aqua.launcher.app.loader;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import kotlin.jvm.internal.Ref;

/**
 * Loads one folder's children for WorkspaceLoadStarter.loadItems (the folder counterpart of
 * AsyncLoadTask's container chunk load): the last FolderItems chunk FolderChunkListener published,
 * or, for a folder of fewer than six children, one FolderItems of all of them.
 */
public final class FolderLoadTask implements Callable<FolderItems> {
    public final Folder folder;
    public final LoadSession session;

    public FolderLoadTask(Folder folder, LoadSession session) {
        this.folder = folder;
        this.session = session;
    }

    @Override
    public FolderItems call() {
        ArrayList<AbsItem> children = new ArrayList<AbsItem>();
        Ref.ObjectRef<FolderItems> chunk = new Ref.ObjectRef<FolderItems>();
        session.modelLoader.loadItemChildren(folder, new FolderChunkListener(children, chunk, folder));
        return chunk.element != null ? chunk.element
                : new FolderItems(folder, children, folder.getChildCount(), folder.getChildCount());
    }
}
