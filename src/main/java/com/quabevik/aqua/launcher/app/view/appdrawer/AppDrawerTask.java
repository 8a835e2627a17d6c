/*
 * Runs one of three clean-up steps for a DropDragAppRecyclerView, chosen by mode when the task is
 * built. Mode 0 clears drag-over feedback, mode 1 re-enables grid scrolling and ends dragging, and
 * any other mode undoes folder edits from snapshots and deletes empty folders from storage. The
 * recycler's adapter, view model and folder snapshots are the shared state. Folders are restored
 * before the panels are arranged, and empty folders are then looked for among the adapter's
 * current items.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.drag.DropCellHighlighter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.folder.FolderBackgroundAnimator;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AppDrawerTask implements Runnable {
    public final int mode;
    public final DropDragAppRecyclerView recycler;

    public AppDrawerTask(DropDragAppRecyclerView recycler,  int mode) {
        this.mode = mode;
        this.recycler = recycler;
    }

    @Override
    public final void run() {
        switch(mode) {
            case 0: {
                DropDragAppRecyclerView recyclerView = recycler;
                // checkNotNullParameter throws a NullPointerException when the task was built with
                // a null recycler; each branch repeats this check.
                Intrinsics.checkNotNullParameter(recyclerView, "this$0");

                // Clears drop-target highlights, fades out folder-hover backgrounds and expands a
                // shrunk icon; each helper is optional and skipped when null.
                DropCellHighlighter highlighter = recyclerView.getDropHighlightDrawer();
                if (highlighter != null) {
                    highlighter.clearCells(false);
                }
                FolderBackgroundAnimator animator = recyclerView.getFolderHoverDrawer();
                if (animator != null) {
                    animator.fadeOutAll();
                }

                IconLabelView.IconResizeAnimator listener = recyclerView.getIconCallback();
                if (listener != null) {
                    listener.expandIcon();
                }
                // The callback is dropped after use, so a later run gets null and does not expand
                // the same icon again.
                recyclerView.setIconCallback(null);
                break;
            }
            case 1: {
                DropDragAppRecyclerView recyclerView = recycler;
                Intrinsics.checkNotNullParameter(recyclerView, "this$0");
                recyclerView.setGridScrollEnabled(true);
                recyclerView.setDragging(false);
                break;
            }
            default: {
                DropDragAppRecyclerView recyclerView = recycler;
                Intrinsics.checkNotNullParameter(recyclerView, "this$0");

                // A drag still in progress resets the folder-save hint flag to false;
                // FolderSaveCallback2 sets it to true and starts dragging on the first save.
                if (recyclerView.isDragging()) {
                    LauncherPrefsKeys.folderSaveHintShown.setValue(recyclerView.getContext(), false);
                }

                // Without an adapter nothing is restored or deleted. Without a view model the
                // restore step is skipped, but empty folders are still deleted.
                AppDrawerRecyclerAdapter appAdapter = recyclerView.appAdapter;
                if (appAdapter != null) {
                    AppDrawerViewModel viewModel = recyclerView.viewModel;
                    if (viewModel != null) {
                        Context context = recyclerView.getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "context");

                        Iterable items1 = (Iterable) appAdapter.getInitialItems();
                        // Capacity is the item count when the initial items form a Collection,
                        // else 10. The list keeps the initial order, so arrangePanels gets every
                        // initial item, restored or not.
                        Collection destination1 = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(items1, 10)));

                        // Restore folders that were changed back to their snapshot state
                        for (Iterator it = items1.iterator(); it.hasNext();) {
                            AbsItem item1 = (AbsItem) it.next();
                            AppDrawerRecyclerAdapter.FolderSnapshot snapshot = appAdapter.getFolderSnapshots().get(item1.getId());

                            // Only a Folder that has a snapshot and that the adapter reports as
                            // changed is restored: its title comes back and its children are
                            // replaced by the snapshot's children in snapshot order.
                            if (snapshot != null && item1 instanceof Folder && appAdapter.isFolderChanged((Folder)item1)) {
                                ((Folder)item1).setTitle(snapshot.getTitle());
                                ((Folder)item1).removeAllChildren();
                                for (Iterator it1 = snapshot.getChildren().iterator(); it1.hasNext();) {
                                    AbsItem item2 = (AbsItem) it1.next();
                                    // Each snapshot child is first detached from the container it
                                    // currently sits in, so it is not left there as well as in
                                    // this folder.
                                    ItemContainer parent = item2.getParent();
                                    if (parent != null) {
                                        parent.removeChild(item2);
                                    }
                                    ((Folder)item1).addChild(item2);
                                }
                            }
                            destination1.add(item1);
                        }

                        viewModel.arrangePanels(context, (List) destination1);
                    }

                    Iterable items2 = (Iterable) appAdapter.getItems();
                    ArrayList folders = new ArrayList();
                    for (Iterator it = items2.iterator(); it.hasNext();) {
                        AbsItem item = (AbsItem) it.next();
                        Folder folder;
                        if (item instanceof Folder) {
                            folder = (Folder) item;
                        } else {
                            folder = null;
                        }
                        if (folder != null) {
                            folders.add(folder);
                        }
                    }

                    // Empty folders without a snapshot are removed from the database
                    ArrayList emptyFolders = new ArrayList();
                    for (Object o : folders) {
                        Folder folder = (Folder) o;
                        // A folder with a snapshot is kept even when empty. For example, of two
                        // empty folders, only the one whose id is absent from getFolderSnapshots()
                        // is deleted.
                        if (folder.isEmpty() && appAdapter.getFolderSnapshots().get(Long.valueOf(folder.getId())) == null) {
                            emptyFolders.add(folder);
                        }
                    }
                    for (Object o : emptyFolders) {
                        LauncherApplication.HomeSettingsHelper.requireInstance().getItemDao().delete((Folder) o);
                    }
                }
                break;
            }
        }
    }
}
