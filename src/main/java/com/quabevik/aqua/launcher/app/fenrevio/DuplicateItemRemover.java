/*
 * Serves two unrelated callbacks, and the two Object fields mean different things in each. As a
 * ValueConsumer they are an UploadPrepWorkListener and a ProgressDialog, and the consumed value is
 * an upload-preparation error. As a model-tree traverse listener they are the item to check and
 * the list that collects removed items. Each method casts the fields to the types it expects, so
 * an instance built for one role throws ClassCastException if used in the other.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.widget.Toast;

import app.dialog.ProgressDialog;
import app.function.ValueConsumer;
import logging.ErrorLogger;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.ArrayList;

public final class DuplicateItemRemover implements ValueConsumer, ModelTreeUtil.OnTraverseListener {

    public final Object targetItem;
    public final Object removeItemList;

    public DuplicateItemRemover(Object object, Object object2) {
        this.targetItem = object;
        this.removeItemList = object2;
    }

    @Override
    public void accept(Object object) {
        UploadPrepWorkListener loadCallback = (UploadPrepWorkListener) this.targetItem;
        ProgressDialog dialog = (ProgressDialog) this.removeItemList;
        Throwable e = (Throwable) object;
        // Error path: the dialog is dismissed, a long toast reports the network
        // error, and the error is logged.
        dialog.dismiss();
        Toast.makeText(loadCallback.host.context, R.string.error_msg_network_not_available_upload, Toast.LENGTH_LONG).show();
        ErrorLogger.error(e);
    }

    /**
     * Compares the held item with each visited item. A shortcut outside any folder is removed when
     * a visited shortcut, also outside folders, has the same content. A folder is removed when a
     * visited folder has the same content, or whenever it is itself empty.
     */
    @Override
    public void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        PreviousItem previousItem = (PreviousItem) this.targetItem;
        ArrayList removeItems = (ArrayList) this.removeItemList;
        if (previousItem instanceof ShortcutItem) {
            AbsItem shortcutItem = (ShortcutItem) previousItem;
            if (!(shortcutItem.getParent() instanceof Folder) && absItem instanceof ShortcutItem
                    && !(((ShortcutItem) absItem).getParent() instanceof Folder)) {
                if (((ContentComparable) previousItem).isSameContentAs(absItem)) {
                    removeItems.add(previousItem);
                    ItemContainer parent = shortcutItem.getParent();
                    parent.removeChild((AbsItem) previousItem);
                    if (parent instanceof Folder) {
                        Folder folder = (Folder) parent;
                        if (folder.getChildCount() == 0) {
                            removeItems.add(parent);
                            folder.getParent().removeChild((AbsItem) parent);
                        }
                    }
                    // Traversal stops after the first removal, so the item is removed and recorded
                    // once.
                    traverseContext.stop();
                }
                // Once both are top-level shortcuts, a visited item with different content ends
                // this visit without the folder test.
                return;
            }
        }
        if (previousItem instanceof Folder && absItem instanceof Folder
                && (((ContentComparable) previousItem).isSameContentAs(absItem) || ((Folder) previousItem).isEmpty())) {
            removeItems.add(previousItem);
            ((Folder) previousItem).getParent().removeChild((AbsItem) previousItem);
            traverseContext.stop();
        }
    }
}
