/*
 * Routes a tapped row of a popup menu to its action. With kind 0 the target is a ContextMenuPopup
 * whose items are the editor's menu entries. Save logs two analytics events, stores the widget
 * config, removes widgets for the preview title and returns to the widget list. Save-and-upload
 * does the same without logging and then uploads. Delete opens a confirmation dialog. Any other
 * kind forwards the tapped entry of an ActionMenuController to its listener and closes the menu.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.quabevik.appwidget.AppWidgetConfigureActivity;
import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.aqua.launcher.app.view.ActionBarView2;
import com.quabevik.aqua.launcher.app.view.appdrawer.ActionMenuController;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.Objects;

import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;
import app.quasalio.WidgetPageLinks;

public final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public PopupItemClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.kind != 0) {
            ActionMenuController controller = (ActionMenuController) this.target;
            // The row position indexes the controller's items directly, so that list must match
            // the adapter's order.
            ActionBarView2.MenuEntry menuEntry = controller.items.get(position);
            ActionBarView2.MenuListener menuListener = controller.actionListener;
            if (menuListener != null) {
                menuListener.onMenuItemSelected(menuEntry);
            }
            // The menu is closed even when no listener is set.
            controller.dismiss();
        } else {
            ContextMenuPopup contextMenuPopup = ((ContextMenuPopup) this.target).self;
            ContextMenuPopup.MenuItemListener listener = contextMenuPopup.listener;
            ContextMenuPopup.MenuItem menuItem = contextMenuPopup.items.get(position);
            // The popup's listener must be the editor's MenuListener. Any other listener makes this
            // cast fail.
            EditorView.MenuListener pairedCallback = (EditorView.MenuListener) listener;
            EditorView editor = pairedCallback.editor;
            Context context = pairedCallback.context;
            ContextMenuPopup.TextMenuItem saveItem = EditorView.saveItem;
            // Items are matched by identity against the editor's static entries, so only those
            // instances trigger an action; any other item only closes the popup.
            if (menuItem == EditorView.saveItem) {
                WidgetEditTrackingConstants widgetEditTrackingConstants = editor.analytics;
                // analytics must be set; requireNonNull throws before anything is logged or saved.
                Objects.requireNonNull(widgetEditTrackingConstants);
                UltTracker.logClickWithDefaults(context, WidgetEditTrackingConstants.WIDGET_EDIT_PAGE_TYPE,
                        WidgetEditTrackingConstants.WIDGET_CREATE_SEC, UltConst.Slk.SAVE, null, 16);
                WidgetPageLinks widgetPageLinks = new WidgetPageLinks(context);
                UltTracker.logEventSlk(widgetPageLinks.context, UltConst.PageType.WIDGET_KISEKAE, UltConst.EventName.MAKE_WIDGET, UltConst.Key.MAKE, UltConst.Slk.OK);
                AppWidgetConfigureActivity appWidgetConfigureActivity = editor.configureActivity;
                if (appWidgetConfigureActivity != null) {
                    // The config is saved before widgets for the preview title are removed. With
                    // no configure activity the save is skipped, but the removal still runs.
                    appWidgetConfigureActivity.saveWidgetConfig(editor.previewTitle, editor.widgetData);
                }
                AppWidgetHelper.getInstance(context).removeWidgetsForUri(editor.getContext(), editor.previewTitle);
                AppWidgetConfigureActivity appWidgetConfigureActivity2 = editor.configureActivity;
                if (appWidgetConfigureActivity2 != null) {
                    appWidgetConfigureActivity2.returnToWidgetList();
                }
            } else if (menuItem == EditorView.saveAndUploadItem) {
                AppWidgetConfigureActivity appWidgetConfigureActivity3 = editor.configureActivity;
                if (appWidgetConfigureActivity3 != null) {
                    appWidgetConfigureActivity3.saveWidgetConfig(editor.previewTitle, editor.widgetData);
                }
                AppWidgetHelper.getInstance(context).removeWidgetsForUri(editor.getContext(), editor.previewTitle);
                AppWidgetConfigureActivity appWidgetConfigureActivity4 = editor.configureActivity;
                if (appWidgetConfigureActivity4 != null) {
                    appWidgetConfigureActivity4.returnToWidgetList();
                }
                // The upload is requested after returnToWidgetList and reads previewTitle from the
                // editor again at that point.
                AppWidgetConfigureActivity appWidgetConfigureActivity5 = editor.configureActivity;
                if (appWidgetConfigureActivity5 != null) {
                    appWidgetConfigureActivity5.uploadWidgetConfigData(editor.previewTitle);
                }
            } else if (menuItem == EditorView.deleteItem) {
                AlertController2.Builder builder = new ButtonDialogBuilder(editor.configureActivity);
                builder.setTitle2(R.string.delete_widget_title);
                builder.setMessage(R.string.confirm_delete_widget_message);
                // The positive button gets an EditorDialogButtonListener of kind 2, and the
                // negative button has no listener; the shown dialog is passed to
                // dismissPreviousDialog.
                editor.dismissPreviousDialog(builder.setPositiveButton(R.string.do_delete, new EditorDialogButtonListener(editor, 2)).setNegativeButton(R.string.cancel, null).createAndShow());
            }
            // Runs for every item, after the chosen action.
            contextMenuPopup.dismiss();
        }
    }
}
