/*
 * Routes many unrelated launcher clicks through one View.OnClickListener. The constructor stores
 * an integer kind and two untyped values, and onClick casts those values to the types that kind
 * expects before running the matching action. Actions include dialog callbacks and dismissal,
 * UltTracker click logging, launcher preference writes, opening and wiring a folder detail view in
 * the app drawer, starting the crop screen for a wallpaper image, and showing widget list screens.
 * The app drawer action creates a second instance with kind 6 as the folder name-click handler.
 * Each kind must be paired with matching target and argument types, or the click fails with
 * ClassCastException.
 */
package app.brirozo;

import app.ads.AppUtils2;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import ui.addmenu.AddMenuPopup;
import launchhistory.LaunchHistoryRecorder;
import setting.DefaultSettingFragment;
import app.dialog.AlertController2;
import app.eltaza.ClickLogger;
import app.homemenu.ServiceNoticeAdapter;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.analytics.AppLaunchAnalyticsHelper;
import app.quasalio.UltTracker;
import app.cache.DialogUtils;
import app.widget.WidgetPicker;
import logging.ListLogger;

import com.quabevik.appwidget.AppWidgetConfigureActivity;
import com.quabevik.appwidget.TaggedClickListener;
import com.quabevik.appwidget.TaggedRunnable;
import com.quabevik.aqua.launcher.app.BriroZoDialog;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.crop.CropActivity;
import com.quabevik.aqua.launcher.app.crop.CropInfo;
import com.quabevik.aqua.launcher.app.iconedit.util.ItemLayout;
import com.quabevik.aqua.launcher.app.iconedit.util.ViewModelRefreshCallback;
import com.quabevik.aqua.launcher.app.iconedit.viewholder.FenrevioBuzzViewHolder;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorFenrevioView;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.settings.SettingsCallbackRouter;
import com.quabevik.aqua.launcher.app.view.AbstractFolderDetailView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerViewModel;
import com.quabevik.aqua.launcher.app.view.appdrawer.DropDragAppRecyclerView;
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.app.wallpaper.AppliedWallpaperItem;
import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment;
import com.quabevik.aqua.launcher.app.wallpaper.ImageCropResultListener;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel;
import com.quabevik.aqua.launcher.app.wallpaper.picker.ImagePickerViewHolder;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.SingleImage;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.drag.DragController;
import com.quabevik.aqua.launcher.view.drag.DragStateListener;
import com.quabevik.aqua.launcher.view.drag.DropTarget;
import com.quabevik.common.ui.view.ClearableEditText;

import java.util.Objects;

import jp.co.weltalin.android.kisekae.appwidget.model.Card;
import jp.co.weltalin.android.kisekae.appwidget.view.all.AllAppWidgetListFragment;
import jp.co.weltalin.android.kisekae.appwidget.view.all.CardsAdapter;
import jp.co.weltalin.android.kisekae.appwidget.view.detail.DetailAppWidgetListFragment;
import jp.co.weltalin.android.kisekae.receiver.DefaultSettingRoleManager;
import jp.co.weltalin.android.kisekae.referral.ReferralDialogFragment;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Click listener whose action is chosen by {@code kind}; {@code target} and
 * {@code argument} are the values the action works on.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Kinds 0 to 15 each have their own case; any other value falls to the default case, which
     * treats target as a Function0 and argument as an AlertController2.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Argument order differs from field order (target, argument, kind).
     */
    public ActionClickListener(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // These locals start out null on every click, and several cases use obj as a "found" flag.
        // A case sets obj only after a tag or context passed an instanceof check, then acts only
        // if obj is non-null, so the typed local next to it is known to be set.
        WidgetPicker widgetPicker = null;
        Folder folder = null;
        AbsItem absItem = null;
        Object obj = null;
        switch (this.kind) {
            case 0:
                BriroZoDialog eltaZa = (BriroZoDialog) target;
                ClickLogger logger = (ClickLogger) argument;
                // The Play Store log and the onReady callback run only when the dialog has a
                // callback; with a null callback the click does nothing.
                if (eltaZa.callback != null) {
                    logger.showPlayStore();
                    eltaZa.callback.onReady(eltaZa);
                    return;
                }
                return;
            case 1:
                View itemView = (View) target;
                ItemLayout layout = (ItemLayout) argument;
                HomeActivity homeActivity = LauncherApplication.AppRuntime.requireInstance().getHomeActivity();
                // Without a running home activity, the login screen is skipped, but the click
                // below is still logged.
                if (homeActivity != null) {
                    IconStyleViewModel viewModel = new ViewModelProvider(homeActivity).get(IconStyleViewModel.class);
                    HomepackbuzzActivity.Launcher.startLoginForResult(homeActivity, "/", homeActivity, 0, new ViewModelRefreshCallback(viewModel));
                }
                // The section defaults to BOOKMARK, and only the two empty-layout values change
                // it. For example, EMPTY_ICON_LIST_LAYOUT logs ICON_LIST, and any other layout
                // logs BOOKMARK. A null layout would throw NullPointerException at the enum
                // switch.
                Context context = itemView.getContext();
                UltConst.Sec section = UltConst.Sec.BOOKMARK;
                switch (layout) {
                    case EMPTY_ICON_LIST_LAYOUT:
                        section = UltConst.Sec.ICON_LIST;
                        break;
                    case EMPTY_BUZZED_DOWNLOAD_LAYOUT:
                        section = UltConst.Sec.DOWNLOAD;
                        break;
                }
                UltTracker.logClickWithDefaults(context, UltConst.PageType.ICON_EDIT, section, UltConst.Slk.GALLERY, null, 16);
                return;
            case 2:
                BrineLorFenrevioView wizardView = (BrineLorFenrevioView) target;
                Context wizardContext = (Context) argument;
                BrineLorActivity activity = ((BrineLorActivity.FenrevioCallback) wizardView.callback).activity;
                // Clears the chosen fenrevio before applying default settings, so the skip path
                // applies no fenrevio.
                activity.selectedDefaultFenrevio = null;
                activity.applyDefaultHomeSettings(true, false);
                // Skipping logs two events, one for the fenrevio list page and one on the page
                // session's context.
                UltTracker.logClickWithDefaults(wizardContext, UltConst.PageType.DEFAULT_FENREVIO_LIST, UltConst.Sec.SKIP, null, null, 24);
                UltTracker.logClickWithDefaults(wizardView.getContext(), UltConst.PageType.FIRST_THEME_RETEST_BEFORE, UltConst.Sec.SKIP, UltConst.Slk.OK, null, 16);
                return;
            case 3:
                DefaultSettingFragment settingFragment = (DefaultSettingFragment) target;
                View clickedView = (View) argument;
                // The click is logged before the preference writes and the role request.
                UltTracker.logClickWithDefaults(settingFragment.getHostContext(), UltConst.PageType.DEFAULT_HOME_SETTING, UltConst.Sec.IW_HOWTO, UltConst.Slk.OK, null, 16);
                // The flag and the source string are stored before the role request starts.
                LauncherPrefsKeys.IN_DEFAULT_SETTING_PERIOD.setValue(clickedView.getContext(), Boolean.TRUE);
                Context context2 = clickedView.getContext();
                // The source is prefixed with "tutorial_", so a source of "home" is stored and
                // sent as "tutorial_home". The same string goes both to the preference and to the
                // DEFAULT_HOME_FROM event.
                String from = "tutorial_" + settingFragment.getSource();
                LauncherPrefsKeys.DEFAULT_SETTING_OPENED_FROM.setValue(context2, from);
                UltTracker.sendEvent(context2, UltConst.PageType.HOMESCREEN, UltConst.EventName.DEFAULT_HOME_FROM, UltConst.Key.SHOW, from);
                DefaultSettingRoleManager defaultSettingRoleManager = settingFragment.roleManager;
                // The role request comes last, after the flag and source are stored and the event
                // is sent.
                defaultSettingRoleManager.request(clickedView.getContext());
                return;
            case 4:
                DialogInterface.OnClickListener onClickListener = (DialogInterface.OnClickListener) target;
                Dialog dialog = (Dialog) argument;
                if (onClickListener != null) {
                    // The clicked view's id is passed as the "which" argument of the dialog
                    // listener. The dialog is dismissed whether or not a listener was given.
                    onClickListener.onClick(dialog, view.getId());
                }
                DialogUtils.dismissDialog(dialog);
                return;
            case 5:
                AllAppsNewView appsView = (AllAppsNewView) target;
                Context appsContext = (Context) argument;
                // Only an IconLabelView tagged with a Folder opens the folder detail view. Every
                // other click goes to the drawer's own item click listener.
                if (view.getTag() instanceof Folder && view instanceof IconLabelView) {
                    AppUtils2.hapticClick(view);
                    IconLabelView iconLabelView = (IconLabelView) view;
                    AbstractFolderDetailView abstractFolderDetailView = appsView.folderDetailView;
                    boolean popupShowing = false;
                    // If the folder detail popup is already showing, the folder click does nothing
                    // more. This keeps a second open from re-registering the listeners below on
                    // the same drag controller.
                    if (abstractFolderDetailView != null && abstractFolderDetailView.isPopupShowing()) {
                        popupShowing = true;
                    }
                    if (!popupShowing) {
                        // Each step re-reads appsView.folderDetailView and null-checks it, so a
                        // drawer with no detail view skips that step alone instead of failing.
                        AbstractFolderDetailView abstractFolderDetailView2 = appsView.folderDetailView;
                        if (abstractFolderDetailView2 != null) {
                            abstractFolderDetailView2.setDragController(appsView.dragController);
                        }
                        DragController dragController = appsView.dragController;
                        if (dragController != null) {
                            FolderDetailView folderDetailView = appsView.folderDetailView;
                            // The detail view is registered as a drop target and a horizontal
                            // scroll listener before the folder opens, so icons can be dragged
                            // into it. The dismiss listener below undoes both registrations.
                            dragController.addDropTarget(folderDetailView instanceof DropTarget ? folderDetailView : null);
                        }
                        DragController dragController2 = appsView.dragController;
                        if (dragController2 != null) {
                            FolderDetailView folderDetailView2 = appsView.folderDetailView;
                            dragController2.addHorizontalScrollListener(folderDetailView2 instanceof DragStateListener ? folderDetailView2 : null);
                        }
                        AbstractFolderDetailView abstractFolderDetailView3 = appsView.folderDetailView;
                        if (abstractFolderDetailView3 != null) {
                            abstractFolderDetailView3.setPopupLayer(appsView.popupLayerView);
                        }
                        FolderDetailView folderDetailView3 = appsView.folderDetailView;
                        if (folderDetailView3 != null) {
                            AppDrawerViewModel appDrawerViewModel = appsView.viewModel;
                            folderDetailView3.setAllappsManager(appDrawerViewModel == null ? null : appDrawerViewModel.allAppsManager);
                        }
                        FolderDetailView folderDetailView4 = appsView.folderDetailView;
                        if (folderDetailView4 != null) {
                            folderDetailView4.setOnEditButtonClickListener(new TaggedClickListener(appsView, iconLabelView, 6));
                        }
                        FolderDetailView folderDetailView5 = appsView.folderDetailView;
                        if (folderDetailView5 != null) {
                            // The name-click handler is a new listener of kind 6 with the icon
                            // view as target and the drawer as argument; clicking the name runs
                            // that case and opens the rename dialog for the icon's folder.
                            folderDetailView5.setOnNameViewClickListener(new ActionClickListener(iconLabelView, appsView, 6));
                        }
                        AbstractFolderDetailView abstractFolderDetailView4 = appsView.folderDetailView;
                        if (abstractFolderDetailView4 != null) {
                            // Body inferred from AllAppsView's folder dismiss listener: the detail view stops being a
                            // drop target and scroll listener, and the folder icon is redrawn.
                            abstractFolderDetailView4.setOnDismissListener(() -> {
                                FolderDetailView detailView = appsView.folderDetailView;
                                if (appsView.dragController != null) {
                                    appsView.dragController.removeDropTarget(detailView instanceof DropTarget ? detailView : null);
                                    appsView.dragController.removeHorizontalScrollListener(detailView instanceof DragStateListener ? detailView : null);
                                }
                                appsView.bindFolderIcon(iconLabelView);
                            });
                        }
                        AbstractFolderDetailView abstractFolderDetailView5 = appsView.folderDetailView;
                        if (abstractFolderDetailView5 != null) {
                            abstractFolderDetailView5.setOnItemClickListener(new SettingsCallbackRouter(appsView, 5));
                        }
                        AbstractFolderDetailView abstractFolderDetailView6 = appsView.folderDetailView;
                        if (abstractFolderDetailView6 != null) {
                            // Long clicks inside the opened folder are cleared.
                            abstractFolderDetailView6.setOnItemLongClickListener(null);
                        }
                        FolderDetailView folderDetailView6 = appsView.folderDetailView;
                        if (folderDetailView6 != null) {
                            // The folder opens only after its controller, popup layer, apps
                            // manager and listeners are set.
                            folderDetailView6.openFolder(iconLabelView, false, true);
                        }
                        FolderDetailView folderDetailView7 = appsView.folderDetailView;
                        if (folderDetailView7 != null) {
                            folderDetailView7.setActionDragOverView(new TaggedRunnable(appsView, 15));
                        }
                    }
                } else {
                    View.OnClickListener onClickListener2 = appsView.itemClickListener;
                    if (onClickListener2 != null) {
                        onClickListener2.onClick(view);
                    }
                }
                // This runs after either branch, whether or not the folder opened. Any click whose
                // view tag is an AbsItem is recorded in launch history and adds one to that item's
                // launch count under AllApps.
                Object tag2 = view.getTag();
                if (tag2 instanceof AbsItem) {
                    absItem = (AbsItem) tag2;
                    obj = absItem;
                }
                if (obj != null) {
                    new LaunchHistoryRecorder().record(appsContext, absItem);
                    AppLaunchAnalyticsHelper.increaseLaunchCount(appsView.getContext(), absItem, AllApps.class);
                    return;
                }
                return;
            case 6:
                // The name-click handler built in case 5 arrives here. The rename dialog opens
                // only when the icon's tag is a Folder; any other tag leaves the click with no
                // effect.
                IconLabelView folderIconView = (IconLabelView) target;
                AllAppsNewView folderAppsView = (AllAppsNewView) argument;
                Object tag3 = folderIconView.getTag();
                if (tag3 instanceof Folder) {
                    folder = (Folder) tag3;
                    obj = folder;
                }
                if (obj != null) {
                    folderAppsView.showFolderRenameDialog(folder);
                    return;
                }
                return;
            case 7:
                DropDragAppRecyclerView dropDragAppRecyclerView = (DropDragAppRecyclerView) target;
                // All folder edit popup work is done by the static helper, which gets the recycler
                // view, the icon view and the clicked view.
                DropDragAppRecyclerView.showFolderEditPopup(dropDragAppRecyclerView, (IconLabelView) argument, view);
                return;
            case 8:
                ServiceNoticeAdapter.NoticeViewHolder holder = (ServiceNoticeAdapter.NoticeViewHolder) target;
                ServiceNoticeAdapter adapter = (ServiceNoticeAdapter) argument;
                // The -1 check matches RecyclerView.NO_POSITION, which a holder reports when it is
                // not bound to a position. Without it, the list lookup below would use index -1
                // and throw.
                if (holder.getAdapterPosition() != -1) {
                    ServiceNoticeAdapter.OnNoticeActionListener onNoticeActionListener = adapter.getListener();
                    if (onNoticeActionListener != null) {
                        // The position is read again for the lookup, and the matching notice is
                        // passed to the listener together with its index. Nothing happens when the
                        // adapter has no listener.
                        onNoticeActionListener.onNoticeClick(holder.getAdapterPosition(), adapter.getNotices().get(holder.getAdapterPosition()));
                        return;
                    }
                    return;
                }
                return;
            case 9:
                RecyclerView recyclerView = (RecyclerView) target;
                AppliedWallpaperItem wallpaperItem = (AppliedWallpaperItem) argument;
                Object tag4 = view.getTag();
                // Only an image tagged with ImageData, clicked inside a context that is a
                // WidgetPicker, starts cropping. Either check failing makes the click a no-op.
                ImageData imageData = tag4 instanceof ImageData ? (ImageData) tag4 : null;
                if (imageData != null) {
                    Context context4 = view.getContext();
                    if (context4 instanceof WidgetPicker) {
                        widgetPicker = (WidgetPicker) context4;
                        obj = widgetPicker;
                    }
                    if (obj != null) {
                        String uri = imageData.getUri();
                        Uri imageUri = Uri.parse(uri);
                        Resources resources = view.getContext().getResources();
                        // The crop request is flipped, has a fixed aspect, and is marked with the
                        // user image type. The display metrics are copied into it.
                        CropInfo cropInfo = new CropInfo();
                        cropInfo.imageUri = imageUri;
                        cropInfo.flipped = true;
                        cropInfo.fixedAspect = true;
                        cropInfo.type = ImageUris.userType;
                        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                        cropInfo.rotation = displayMetrics.widthPixels;
                        cropInfo.scale = displayMetrics.heightPixels;
                        // When IconUtils reports crop parameters for the URI, their rectangle and
                        // degree are copied into the request. If getCropRect returns null, no crop
                        // rectangle is set.
                        if (IconUtils.hasCropParams(imageUri)) {
                            Rect cropRect = IconUtils.getCropRect(imageUri);
                            if (cropRect != null) {
                                int left = cropRect.left;
                                int top = cropRect.top;
                                int width = cropRect.width();
                                int height = cropRect.height();
                                float cropDegree = IconUtils.getCropDegree(imageUri);
                                // The rectangle is stored as left, top, width and height plus the
                                // degree. For example, a Rect of (10, 20, 110, 220) becomes left
                                // 10, top 20, width 100, height 200.
                                cropInfo.cropRect = new CropInfo.CropRect(left, top, width, height, cropDegree);
                            }
                        }
                        UltTracker.logClickWithDefaults(recyclerView.getContext(), UltConst.PageType.WALLPAPER, UltConst.Sec.IMG, UltConst.Slk.CROP, null, 16);
                        Context context5 = view.getContext();
                        int cropRequestCode = CropActivity.requestCode;
                        Intent intent = new Intent(context5, CropActivity.class);
                        intent.putExtra("crop_info", cropInfo);
                        // The crop screen is started through the picker, and the result goes to
                        // ImageCropResultListener together with the clicked view, the image data
                        // and the applied wallpaper item.
                        widgetPicker.startWidgetPicker(intent, 962, new ImageCropResultListener(view, imageData, wallpaperItem));
                        return;
                    }
                    return;
                }
                return;
            case 10:
                GalleryWallpaperFragment.FolderHeaderItem headerItem = (GalleryWallpaperFragment.FolderHeaderItem) target;
                AddMenuPopup addMenuPopup = (AddMenuPopup) argument;
                // The folder callback is told about the popup before toggle runs, with the clicked
                // view passed to toggle.
                headerItem.getFolderItemCallback().onPopupShown(addMenuPopup);
                addMenuPopup.toggle(view);
                return;
            case 11:
                ImagePickerViewHolder pickerHolder = (ImagePickerViewHolder) target;
                Function1 onClick = (Function1) argument;
                int pickerState = ImagePickerViewHolder.initialState;
                // The tag is read from the holder's item view, not from the clicked view. The
                // handler is invoked only when that tag is a SingleImage.
                Object tag5 = pickerHolder.itemView.getTag();
                if (tag5 instanceof SingleImage) {
                    obj = (SingleImage) tag5;
                }
                if (obj != null) {
                    onClick.invoke(obj);
                    return;
                }
                return;
            case 12:
                ClearableEditText editText = (ClearableEditText) target;
                Function1 actionSearch = (Function1) argument;
                String editTextString = editText.getEditTextString();
                // A null search string skips the search; any non-null string is handed to the
                // search function.
                if (editTextString != null) {
                    actionSearch.invoke(editTextString);
                    return;
                }
                return;
            case 13:
                AllAppWidgetListFragment allAppWidgetListFragment = (AllAppWidgetListFragment) target;
                View fragmentView = (View) argument;
                int widgetRequestCode = AllAppWidgetListFragment.requestCode;
                ListLogger listLogger = allAppWidgetListFragment.logger;
                Context context6 = fragmentView.getContext();
                // requireNonNull throws before anything is logged when the fragment has no logger,
                // even though the log call reads static ListLogger fields.
                Objects.requireNonNull(listLogger);
                UltTracker.logClickWithDefaults(context6, ListLogger.pageType, ListLogger.section, UltConst.Slk.CREATE, null, 16);
                AppWidgetConfigureActivity.ConfigIntentFactory configIntentFactory = AppWidgetConfigureActivity.ConfigIntentFactory;
                Context context7 = fragmentView.getContext();
                // The configure intent is built with a null second argument and started through
                // the fragment with request code 12.
                allAppWidgetListFragment.startWidgetConfig(configIntentFactory.createIntent(context7, null), 12);
                return;
            case 14:
                CardsAdapter cardsAdapter = (CardsAdapter) target;
                Card item = (Card) argument;
                ListLogger listLogger2 = cardsAdapter.logger;
                Context context8 = view.getContext();
                // As in case 13, a fragment-held logger of null throws here before the click is
                // logged.
                Objects.requireNonNull(listLogger2);
                UltTracker.logClickWithDefaults(context8, ListLogger.pageType, ListLogger.section, UltConst.Slk.TITLE, null, 16);
                Context context9 = view.getContext();
                FragmentActivity fragmentActivity = null;
                // The detail list is shown only when the clicked view's context is a
                // FragmentActivity with a non-null support fragment manager. The clicked Card is
                // passed as the item to show.
                if (context9 instanceof FragmentActivity) {
                    fragmentActivity = (FragmentActivity) context9;
                    obj = fragmentActivity;
                }
                if (obj != null) {
                    FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                    if (fragmentManager != null) {
                        DetailAppWidgetListFragment.companion.show(fragmentManager, item);
                        return;
                    }
                    return;
                }
                return;
            case 15:
                ((ReferralDialogFragment) target).onLineClicked((String) argument, view);
                return;
            default:
                Function0 onCancel = (Function0) target;
                AlertController2 buzzDialog = (AlertController2) argument;
                // The cancel function runs before the dialog is dismissed.
                onCancel.invoke();
                DialogUtils.dismissDialog(buzzDialog);
                return;
        }
    }
}
