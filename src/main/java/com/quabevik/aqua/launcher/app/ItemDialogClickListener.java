/*
 * Dialog button handler with two behaviours chosen by mode: mode 0, owned by a HomeActivity,
 * builds the widget chooser for a fake item, shows it in a pager popup and logs the click; any
 * other mode passes a chosen item from an AddEditDialog to its callback and runs a follow-up
 * runnable. The owner, subject and payload slots are cast according to the mode, so they must
 * match it.
 */
package com.quabevik.aqua.launcher.app;

import android.content.DialogInterface;
import android.view.View;

import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.app.view.workspaceedit.ViewPagerTap;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.FakeableItem;

import java.util.Collections;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;

public final class ItemDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object owner;
    public final Object subject;
    public final Object payload;

    public ItemDialogClickListener(Object owner, Object subject, Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.subject = subject;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is ignored; every button this listener is set on behaves the same.
        switch (this.mode) {
            case 0:
                HomeActivity homeActivity = (HomeActivity) this.owner;
                View subjectView = (View) this.subject;
                FakeableItem fakeableItem = (FakeableItem) this.payload;

                AppDrawerPresenter presenter = homeActivity.appDrawerPresenter;
                // The payload is cast to CellItem here, so it must be one. Without a presenter no
                // chooser is built and itemView stays null.
                View itemView = presenter != null
                        ? presenter.showWidgetChooser(subjectView, (CellItem) fakeableItem, false)
                        : null;
                // The presenter field is read again before the pager popup is shown; the chooser
                // view is placed under the WIDGET tab.
                AppDrawerPresenter currentPresenter = homeActivity.appDrawerPresenter;
                if (currentPresenter != null) {
                    currentPresenter.showPagerPopup(Collections.singletonMap(ViewPagerTap.TapItem.WIDGET, itemView));
                }
                // The click is logged even when no presenter was available.
                UltTracker.logClickWithDefaults(
                        homeActivity,
                        UltConst.PageType.HOMESCREEN,
                        UltConst.Sec.BUZZHOME_WIDGET_SUGGEST_FROM_FAKE,
                        UltConst.Slk.OK,
                        null,
                        16
                );
                break;
            default:
                AddEditDialog dialog = (AddEditDialog) this.owner;
                // The clicked dialog is dismissed before the item is passed on.
                dialogInterface.dismiss();
                AbsItem item = (AbsItem) this.subject;
                Runnable runOnUiThread = (Runnable) this.payload;
                // The runnable runs only when both an item and a callback exist, right after the
                // callback; with a null item or no callback neither runs.
                if (item != null) {
                    AddEditDialog.ItemCallback itemCallback = dialog.itemCallback;
                    if (itemCallback != null) {
                        itemCallback.onItemChosen(item);
                        runOnUiThread.run();
                    }
                }
                com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(dialog);
                break;
        }
    }
}
