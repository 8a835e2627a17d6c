/*
 * Routes taps in the add/edit dialog back to that dialog: a chosen shortcut arrives through
 * onItemSelected, and a tapped grid cell arrives through onItemClick. Both split on the dialog's
 * hasLoaded flag. When the flag is set, a change dialog is built for the item and added to the
 * dialog's subscriptions. When it is clear, the item goes to the dialog's itemCallback, if there
 * is one.
 */
package app.addeditview.support;

import android.view.View;

import androidx.room.p_2;

import com.quabevik.aqua.launcher.app.ShortcutChooserAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;

import app.dialog.AlertController2;
import app.task.TaskRunnable;

import java.util.Objects;

public final class AddEditClickListener implements FixedGridAdapterView.OnListItemClickListener, ShortcutChooserAdapter.ShortcutCallback
{

    public final AddEditDialog dialog;

    public AddEditClickListener(AddEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(ShortcutItem itemInfo) {
        AddEditDialog addEditDialog = this.dialog;
        // A null item means nothing was chosen, so the dialog is dismissed without a change dialog
        // or a callback.
        if (itemInfo == null) {
            addEditDialog.dismiss();
        } else if (addEditDialog.hasLoaded) {
            // Once loaded, the choice goes through a change dialog titled with the item's own
            // title; its TaskRunnable is given both the dialog and the item.
            AlertController2 changeDialog = addEditDialog.createChangeDialog(itemInfo.getTitle(), itemInfo, new TaskRunnable(addEditDialog, itemInfo, 8));
            addEditDialog.subscriptions.addDialog(changeDialog);
        } else {
            AddEditDialog.ItemCallback callback = addEditDialog.itemCallback;
            // With no itemCallback set, the choice is dropped but the code below still runs.
            if (callback != null) {
                callback.onItemChosen(itemInfo);
            }
            // This throws NullPointerException if subscriptions is null, before the dialog is
            // handed on.
            Objects.requireNonNull(addEditDialog.subscriptions);
            com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(addEditDialog);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        AddEditDialog addEditDialog = this.dialog;
        Objects.requireNonNull(addEditDialog);
        // A tap can land on a check-adapter row whose tag is its ViewHolder. The row's icon view
        // is used instead, because that view's tag is the one that can hold the Folder.
        if (view.getTag() instanceof ItemCheckAdapter.ViewHolder) {
            view = ((ItemCheckAdapter.ViewHolder) view.getTag()).icon;
        }
        // Only views tagged with a Folder react, so a tap on any other tag does nothing.
        if (view.getTag() instanceof Folder) {
            Folder folder = (Folder) view.getTag();
            if (addEditDialog.hasLoaded) {
                // For a folder, the change dialog takes the folder's title and the folder itself.
                AlertController2 changeDialog = addEditDialog.createChangeDialog(folder.getTitle(), folder, new p_2(addEditDialog, 12));
                addEditDialog.subscriptions.addDialog(changeDialog);
            } else {
                AddEditDialog.ItemCallback callback = addEditDialog.itemCallback;
                if (callback != null) {
                    callback.onItemChosen(folder);
                }
                addEditDialog.dismiss();
            }
        }
    }

}
