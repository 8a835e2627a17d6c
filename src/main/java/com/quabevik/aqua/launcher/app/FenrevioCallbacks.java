/*
 * Bundles five untyped values into one callback object that serves three unrelated roles, and the
 * method called decides how each slot is cast: accept handles the result of upload preparation,
 * onButtonClick closes a folder edit page, and onTravel gathers data from each item during a
 * workspace export traversal. Each method casts the slots itself, so a slot of the wrong type for
 * the method that runs fails with a ClassCastException. The slots are final and set once in the
 * constructor, so an instance fits only the role its creator filled it for.
 */
package com.quabevik.aqua.launcher.app;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.fenrevio.UploadPrepWorkListener;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploader;
import com.quabevik.aqua.launcher.app.fenrevio.RestrictedDialogCloseListener;
import com.quabevik.aqua.launcher.app.fenrevio.RestrictedEditClickListener;
import com.quabevik.aqua.launcher.app.fenrevio.works.ExportWorkspaceTask;
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListPopupView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.folder.FolderChildrenArrangeHelper;
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.converter.AppShortcutConverter;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PopupLayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.dialog.ProgressDialog;
import app.function.ValueConsumer;
import logging.FolderEditLogger;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;

public final class FenrevioCallbacks implements ValueConsumer, ModelTreeUtil.OnTraverseListener, ChildViewFactory.ButtonListener {
    /**
     * Slot meaning depends on the method: accept reads an UploadPrepWorkListener, a ProgressDialog
     * and three sets; onButtonClick an AppDrawerPresenter, Folder, ItemCheckAdapter, IconLabelView
     * and FolderEditLogger; onTravel an ExportWorkspaceTask, a Map, a sorted String array, a List
     * and a Set.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    @Override
    public void accept(Object o) {
        // The argument must be a non-null Boolean; null would throw when it is unboxed at the if
        // below.
        Boolean isUser = (Boolean) o;

        UploadPrepWorkListener fenrevioApi = (UploadPrepWorkListener) this.first;
        ProgressDialog progress = (ProgressDialog) this.second;
        Set packageSet = (Set) this.third;
        Set shortcutItemSet = (Set) this.fourth;
        Set needAnimationIconFileSet = (Set) this.fifth;

        // Nothing happens once the progress dialog is no longer showing, so a result that arrives
        // after that shows no popup and starts no upload.
        if (progress.isShowing()) {
            progress.dismiss();

            if (isUser) {
                // My icon restricted
                FenrevioUploader copyrightUploader = fenrevioApi.host;

                // With no current activity there is no popup layer to find, so the restricted case
                // ends without a popup and without an upload.
                if (LauncherApplication.getInstance().getCurrentActivity() != null) {
                    UltTracker.logViewForType(
                            copyrightUploader.context,
                            UltConst.PageType.BACKUP_RESTRICTED_DIALOG
                    );

                    LayoutInflater layoutInflater = LayoutInflater.from(copyrightUploader.context);

                    PopupLayerView layer = (PopupLayerView) LauncherApplication.getInstance().getCurrentActivity().findViewById(R.id.popup_layer);

                    // Inflated against the popup layer without attaching it; the layer receives it
                    // through createPopup below.
                    MyIconCopyrightListPopupView myIconCopyrightListPopupView = (MyIconCopyrightListPopupView) layoutInflater.inflate(R.layout.myicon_copyright_list_popup, layer, false);
                    ((TextView) myIconCopyrightListPopupView.findViewById(R.id.publish_warning)).setText(R.string.icon_copyright_backup_restrict_before_upload);

                    myIconCopyrightListPopupView.targetItem = null;
                    myIconCopyrightListPopupView.iconUris = packageSet;
                    myIconCopyrightListPopupView.panelBgUris = shortcutItemSet;
                    myIconCopyrightListPopupView.widgetUris = needAnimationIconFileSet;
                    myIconCopyrightListPopupView.loadCopyrights();

                    // The popup is created and given back to the view before the OK button's close
                    // listener is built on it and before show.
                    PopupLayerView.Popup popup = layer.createPopup(myIconCopyrightListPopupView);
                    myIconCopyrightListPopupView.setPopup(popup);

                    ((Button) myIconCopyrightListPopupView.findViewById(R.id.ok_button)).setOnClickListener(
                            new RestrictedDialogCloseListener(popup, 0)
                    );

                    ((Button) myIconCopyrightListPopupView.findViewById(R.id.edit_link_button)).setOnClickListener(RestrictedEditClickListener.INSTANCE);
                    popup.show();
                }
            } else {
                // My icon granted
                fenrevioApi.host.upload();
            }
        }
    }

    /**
     * The OK or cancel button of the home folder's edit page: OK saves the folder with the checked
     * apps as its children and refreshes its icon; both close the page.
     */
    @Override
    public void onButtonClick(View buttonView, boolean isOkButton) {
        AppDrawerPresenter presenter = (AppDrawerPresenter) this.first;
        Folder folder = (Folder) this.second;
        ItemCheckAdapter adapter = (ItemCheckAdapter) this.third;
        IconLabelView iconLabelView = (IconLabelView) this.fourth;
        FolderEditLogger pageLogger = (FolderEditLogger) this.fifth;
        // Both branches end the pending add with true; only OK saves the folder, arranges its
        // children and refreshes its icon.
        if (isOkButton) {
            List<AbsItem> checkedItems = adapter.getCheckedItems();
            LauncherApplication.getInstance().getItemDao().save(folder);
            new FolderChildrenArrangeHelper().arrangeAbsItems(folder, checkedItems);
            // logSave records the count of checked items, e.g. 3 when three apps are checked.
            pageLogger.logSave(presenter.context, checkedItems.size());
            presenter.finishPendingAdd(true);
            // Runs last, after saving and arranging, and uses the application context rather than
            // the presenter's own context.
            WorkspaceView.refreshIcon(presenter.context.getApplicationContext(), iconLabelView);
        } else {
            pageLogger.logCancel(presenter.context);
            presenter.finishPendingAdd(true);
        }
    }

    @Override
    public void onTravel(ModelTreeUtil.TraverseContext context, AbsItem item) {
        ExportWorkspaceTask worker = (ExportWorkspaceTask) this.first;
        Map packageAnimatedIconFileMap = (Map) this.second;
        String[] installedPackageNames = (String[]) this.third;
        List widgetItemList = (List) this.fourth;
        Set needSaveIconFileSet = (Set) this.fifth;

        // Only widgets, shortcuts and folders are handled; any other item kind is skipped.
        if (item instanceof AppWidgetItem) {
            AppWidgetItem appWidgetItem = (AppWidgetItem) item;
            FakeItemData fakeItemData = appWidgetItem.getFakeData();

            // A widget with fake data adds its extra bytes to the map, keyed by the widget, if it
            // has any; its provider package is not checked.
            if (fakeItemData != null) {
                byte[] fakeExtraData = fakeItemData.getExtraDatas();

                if (fakeExtraData != null) {
                    packageAnimatedIconFileMap.put(appWidgetItem, fakeExtraData);
                }
            } else {
                String packageName = appWidgetItem.getProviderName().getPackageName();

                boolean notInstalled;
                // binarySearch needs installedPackageNames sorted; a null array counts every
                // widget as not installed, so with null every widget without fake data lands in
                // widgetItemList.
                if (installedPackageNames == null || Arrays.binarySearch(installedPackageNames, packageName) < 0) {
                    notInstalled = true;
                } else {
                    notInstalled = false;
                }

                // Only widgets whose provider package is missing from the installed list are
                // collected.
                if (notInstalled) {
                    widgetItemList.add(appWidgetItem);
                }
            }
        } else if (item instanceof ShortcutItem) {
            // With animateIcons on, a shortcut is converted when the converter accepts it, before
            // the animated-icon check below.
            if (worker.animateIcons) {
                AppShortcutConverter converter = new AppShortcutConverter();
                if (converter.willConvert(worker.context, item))
                    converter.convert(worker.context, item);
            }

            // Shortcuts and folders with an animated icon go into the same set of items whose icon
            // files need saving.
            if (item instanceof ShortcutItem && ((ShortcutItem) item).getCustomAnimatedIcon() != null) {
                needSaveIconFileSet.add(item);
            }
        } else if (item instanceof Folder) {
            if (((Folder) item).getBgAnimatedIcon() != null) {
                needSaveIconFileSet.add(item);
            }
        }
    }

    /**
     * No checks are made here; the slots are only read and cast when a callback fires.
     */
    public FenrevioCallbacks(Object first, Object second, Object third, Object fourth, Object fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

}
