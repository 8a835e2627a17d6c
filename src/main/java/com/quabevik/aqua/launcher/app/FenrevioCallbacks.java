package com.quabevik.aqua.launcher.app;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.fenrevio.EditLinkClickListener;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioApi;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioPopupClickListener;
import com.quabevik.aqua.launcher.app.fenrevio.MyIconCopyrightUploader;
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioBackupWorker;
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListPopupView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.folder.FolderChildrenArrangeHelper;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditFolderView;
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.FolderItemAdapter;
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

import alert.LoadingDialog;
import logging.FolderEditLogger;
import folderops.FolderItemUpdater;
import jp.co.weltalin.android.ult.UltConst;
import toast.SaveResultToast;
import app.quasalio.UltTracker;

/**
 * One class serves four callbacks. The five fields mean different things in each, so an instance
 * must be built for the callback it is used as.
 */
public final class FenrevioCallbacks implements AddEditFolderView.OnCompleteListener, me.g, ModelTreeUtil.OnTraverseListener, ChildViewFactory.ButtonListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    @Override
    public void accept(Object o) {
        // The value is unboxed below, so a null value throws.
        Boolean isUser = (Boolean) o;

        FenrevioApi fenrevioApi = (FenrevioApi) this.first;
        LoadingDialog progress = (LoadingDialog) this.second;
        Set packageSet = (Set) this.third;
        Set shortcutItemSet = (Set) this.fourth;
        Set needAnimationIconFileSet = (Set) this.fifth;

        // The result is handled only while the progress dialog is still showing, so a result that
        // arrives after it was dismissed is dropped.
        if (progress.isShowing()) {
            progress.dismiss();

            if (isUser) {
                // My icon restricted
                MyIconCopyrightUploader copyrightUploader = fenrevioApi.copyrightUploader;

                // Without a current activity there is no popup layer, so nothing is shown, and in
                // this branch the upload is not started.
                if (LauncherApplication.getInstance().getCurrentActivity() != null) {
                    UltTracker.logViewForType(
                            copyrightUploader.context,
                            UltConst.PageType.BACKUP_RESTRICTED_DIALOG
                    );

                    LayoutInflater layoutInflater = LayoutInflater.from(copyrightUploader.context);

                    PopupLayerView layer = (PopupLayerView) LauncherApplication.getInstance().getCurrentActivity().findViewById(R.id.popup_layer);

                    MyIconCopyrightListPopupView myIconCopyrightListPopupView = (MyIconCopyrightListPopupView) layoutInflater.inflate(R.layout.myicon_copyright_list_popup, layer, false);
                    ((TextView) myIconCopyrightListPopupView.findViewById(R.id.publish_warning)).setText(R.string.icon_copyright_backup_restrict_before_upload);

                    myIconCopyrightListPopupView.copyrightItemSet = null;
                    myIconCopyrightListPopupView.packageNameSet = packageSet;
                    myIconCopyrightListPopupView.shortcutItemSet = shortcutItemSet;
                    myIconCopyrightListPopupView.animatedIconItemSet = needAnimationIconFileSet;
                    myIconCopyrightListPopupView.updateList();

                    // addPopup() returns the handle that both the view and the OK button listener
                    // need, so it must come first.
                    PopupLayerView.Popup popup = layer.createPopup(myIconCopyrightListPopupView);
                    myIconCopyrightListPopupView.setPopup(popup);

                    ((Button) myIconCopyrightListPopupView.findViewById(R.id.ok_button)).setOnClickListener(
                            new FenrevioPopupClickListener(popup, 0)
                    );

                    ((Button) myIconCopyrightListPopupView.findViewById(R.id.edit_link_button)).setOnClickListener(EditLinkClickListener.INSTANCE);
                    popup.show();
                }
            } else {
                // My icon granted
                fenrevioApi.copyrightUploader.excludedItems = new ArrayList<>();
                // The excluded list is reset to empty before upload() starts.
                fenrevioApi.copyrightUploader.upload();
            }
        }
    }

    @Override
    public void onComplete(View view, boolean hasChild) {
        // Any throwable, checked or not, is rethrown unchanged through sneakyThrow.
        try {
            AppDrawerPresenter presenter = (AppDrawerPresenter) this.first;
            Folder f = (Folder) this.second;
            FolderItemAdapter adaptor = (FolderItemAdapter) this.third;
            IconLabelView iconLabelView = (IconLabelView) this.fourth;
            SaveResultToast dialog = (SaveResultToast) this.fifth;

            // With children, the folder is saved first and then filled with the selected items.
            // After that the add is finished, the icon refreshed and the count shown.
            if (hasChild) {
                LauncherApplication.getInstance().getItemDao().save(f);

                List<AbsItem> source = adaptor.getSelectedItems();

                new FolderItemUpdater(3, null).update(f, source);

                presenter.finishPendingAdd(true);
                WorkspaceView.refreshIcon(presenter.context.getApplicationContext(), iconLabelView);
                // The count is of the selected items, for example 3 when three items are selected.
                dialog.showItemCount(presenter.context, source.size());
            } else {
                // Without children, the pending add is still finished, and then a no-items message
                // is shown.
                presenter.finishPendingAdd(true);
                dialog.showNoItems(presenter.context);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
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
        if (isOkButton) {
            List<AbsItem> checkedItems = adapter.getCheckedItems();
            LauncherApplication.getInstance().getItemDao().save(folder);
            new FolderChildrenArrangeHelper().arrangeAbsItems(folder, checkedItems);
            pageLogger.logSave(presenter.context, checkedItems.size());
            presenter.finishPendingAdd(true);
            WorkspaceView.refreshIcon(presenter.context.getApplicationContext(), iconLabelView);
        } else {
            pageLogger.logCancel(presenter.context);
            presenter.finishPendingAdd(true);
        }
    }

    @Override
    public void onTravel(ModelTreeUtil.TraverseContext context, AbsItem item) {
        FenrevioBackupWorker worker = (FenrevioBackupWorker) this.first;
        Map packageAnimatedIconFileMap = (Map) this.second;
        String[] installedPackageNames = (String[]) this.third;
        List widgetItemList = (List) this.fourth;
        Set needSaveIconFileSet = (Set) this.fifth;

        // Widgets with fake data are recorded by their extra data. Real widgets are collected only
        // when their provider package is not installed.
        if (item instanceof AppWidgetItem) {
            AppWidgetItem appWidgetItem = (AppWidgetItem) item;
            FakeItemData fakeItemData = appWidgetItem.getFakeData();

            if (fakeItemData != null) {
                byte[] fakeExtraData = fakeItemData.getExtraDatas();

                // Fake widgets without extra data are skipped.
                if (fakeExtraData != null) {
                    packageAnimatedIconFileMap.put(appWidgetItem, fakeExtraData);
                }
            } else {
                String packageName = appWidgetItem.getProviderName().getPackageName();

                boolean notInstalled;
                // binarySearch needs installedPackageNames sorted in ascending order. A null array
                // treats every package as not installed.
                if (installedPackageNames == null || Arrays.binarySearch(installedPackageNames, packageName) < 0) {
                    notInstalled = true;
                } else {
                    notInstalled = false;
                }

                if (notInstalled) {
                    widgetItemList.add(appWidgetItem);
                }
            }
        } else if (item instanceof ShortcutItem) {
            // Shortcut conversion runs before the animated icon check, and only when the worker
            // enables it and the converter accepts the item.
            if (worker.convertAppShortcuts) {
                AppShortcutConverter converter = new AppShortcutConverter();
                if (converter.willConvert(worker.context, item))
                    converter.convert(worker.context, item);
            }

            if (item instanceof ShortcutItem && ((ShortcutItem) item).getCustomAnimatedIcon() != null) {
                needSaveIconFileSet.add(item);
            }
        } else if (item instanceof Folder) {
            // Folders are kept only when they have an animated background icon.
            if (((Folder) item).getBgAnimatedIcon() != null) {
                needSaveIconFileSet.add(item);
            }
        }
    }

    public FenrevioCallbacks(Object first, Object second, Object third, Object fourth, Object fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
