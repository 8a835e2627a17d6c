/*
 * One click listener serves many unrelated screens. onClick switches on kind, casts target and
 * payload to the types that branch expects, and then does that branch's work, which is mostly
 * logging a click, updating a model or preference, and calling a callback, dialog or view. Nothing
 * is checked when the listener is built. A target or payload of the wrong type fails with
 * ClassCastException only at click time, and most branches throw on a null argument in their
 * Kotlin null checks. Every kind without its own case, including the ones left out, runs the
 * default branch, which casts target to Context and payload to Function1.
 */
package com.quabevik.aqua.launcher.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse;
import com.quabevik.aqua.launcher.app.iconedit.IconResizeFragment;
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditItem;
import com.quabevik.aqua.launcher.app.iconedit.viewholder.GalleryItemViewHolder;
import com.quabevik.aqua.launcher.app.search.guide.SearchGuideActivity;
import com.quabevik.aqua.launcher.app.view.AnalyticsConstants;
import com.quabevik.aqua.launcher.app.view.CancelListener;
import com.quabevik.aqua.launcher.app.view.DialogButtonClickListener;
import com.quabevik.aqua.launcher.app.view.HeaderEditorHomeScreenView;
import com.quabevik.aqua.launcher.app.view.PreviousItemContainerView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;
import com.quabevik.aqua.launcher.app.view.appdrawer.DropDragAppRecyclerView;
import com.quabevik.aqua.launcher.app.view.appdrawer.HideAppVerticalAdapter;
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.ImageViewHolder;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperActionListener;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperBrowserCategoryView;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperSearchFragment;
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserAdapter;
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserRow;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconPreviewAdapter;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.SingleImage;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.appwidget.view.DialogActionListener;
import com.quabevik.appwidget.view.DialogClickListener;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.colorchooser.FilteringColorChooserItem;
import colorpicker.ui.ColorViewHolder;
import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;
import app.dialog.DialogManager;
import app.dialog.TrackingDialog;
import app.cache.DialogUtils;
import jp.co.weltalin.android.saloon.service.AssistSearchService;
import jp.co.weltalin.android.saloon.ui.SearchClipboardModule;
import jp.co.weltalin.android.saloon.util.SearchUtil;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.cybevio.YJLoginManager;
import app.util.LauncherUtils;
import app.ult.tracking.IconChooserIconCustomizeOnboardingTracking;
import app.cookie.Holder;
import ui.searchguide.SearchGuideLayout;
import app.task.TaskRunnable;
import ui.ToastUtils;
import app.quasalio.UltTracker;
import app.viewmodel2.EventViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

// Dispatches to one of several click handlers, selected by kind.
// Kinds 4, 8 and 18 (the edit header's upload button, the hide-app row and the icon preview row)
// are left out: nothing creates them, and those views bind their own listeners to members they
// keep private. Kinds 13 and 14 (a gallery folder header's select toggle and delete-menu button)
// are left out too: GalleryWallpaperFragment.FolderHeaderItem binds its own listeners and has
// none of the members (folderKey, selected, callback, item) those cases used.
public final class MultiClickListener implements View.OnClickListener {
    /**
     * Picks the branch onClick runs. It is fixed at construction, so one instance always does the
     * same thing.
     */
    public final int kind;
    /**
     * First argument of the chosen branch, usually the view, fragment, adapter or holder that owns
     * the click. Its type depends on kind.
     */
    public final Object target;
    public final Object payload;

    /**
     * Takes target and payload before kind. The arguments are stored unchecked, so swapping target
     * and payload still compiles but throws ClassCastException on the first click.
     */
    public MultiClickListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object selectedMode;
        // Scratch slot shared by kinds 7, 12 and 20. It starts null on every click, so a failed
        // instanceof test leaves it null and that branch does nothing.
        Object match = null;
        switch (this.kind) {
            // The payload runnable runs before the overlay is hidden and the desktop restored, so
            // it still sees panel selection in place. A null controller throws before the runnable
            // runs.
            case 0:
                PanelSelectionController panelSelectionController = (PanelSelectionController) this.target;
                Runnable runnable = (Runnable) this.payload;
                Objects.requireNonNull(panelSelectionController);
                runnable.run();
                panelSelectionController.workspace.findViewById(R.id.desktop_panel_selection_overlay).setVisibility(View.GONE);
                // After the desktop is restored, the touch state is reset and the floating icon
                // and gesture exclusion are shown again, which ends selection mode.
                panelSelectionController.restoreDesktop(false);
                panelSelectionController.resetPanelTouchState();
                panelSelectionController.workspace.setVisibleFloatingIconAndGestureExclusion(true);
                return;
            // Scale mode buttons of the icon resize screen. The payload is the list of all mode
            // buttons, each tagged with its IconScaleMode.
            case 1:
                IconResizeFragment iconResizeFragment = (IconResizeFragment) this.target;
                ArrayList arrayList = (ArrayList) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(iconResizeFragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(arrayList, "$listScaleModeView");
                if (view.getTag() instanceof IconLabelView.IconScaleMode) {
                    Object tag = view.getTag();
                    if (tag instanceof IconLabelView.IconScaleMode) {
                        selectedMode = (IconLabelView.IconScaleMode) tag;
                    } else {
                        selectedMode = null;
                    }
                    // Clicking the mode that is already selected does nothing: it is not logged,
                    // saved or refreshed.
                    if (selectedMode != null && !view.isSelected()) {
                        androidx.fragment.app.FragmentActivity activity = iconResizeFragment.getActivity();
                        // The click is logged only while the fragment has an activity. The
                        // selection, save and refresh below happen either way.
                        if (activity != null) {
                            IconLabelView.IconScaleMode iconScaleMode = (IconLabelView.IconScaleMode) selectedMode;
                            UltConst.Slk ultConst$Slk;
                            // Maps the mode to the logged link value. For example, CENTER_INSIDE
                            // logs AUTO, and any mode not named here logs STRETCH.
                            switch (iconScaleMode) {
                                case FIXED:
                                    ultConst$Slk = UltConst.Slk.FIXED;
                                    break;
                                case MATCH_WIDTH:
                                    ultConst$Slk = UltConst.Slk.WIDTH;
                                    break;
                                case MATCH_HEIGHT:
                                    ultConst$Slk = UltConst.Slk.HEIGHT;
                                    break;
                                case CENTER_INSIDE:
                                    ultConst$Slk = UltConst.Slk.AUTO;
                                    break;
                                default:
                                    ultConst$Slk = UltConst.Slk.STRETCH;
                                    break;
                            }
                            UltTracker.logClickWithDefaults(activity, UltConst.PageType.ICON_EDIT, UltConst.Sec.SIZE, ultConst$Slk, null, 16);
                        }
                        // Compares each button's tag to the chosen mode by identity, which is
                        // exact for enum constants. Clicking MATCH_WIDTH among buttons tagged
                        // FIXED, MATCH_WIDTH and MATCH_HEIGHT leaves only the second one selected.
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            View view2 = (View) it.next();
                            view2.setSelected(selectedMode == view2.getTag());
                        }
                        // With no item, only the button selection changes.
                        AbsItem absItem = iconResizeFragment.getItem();
                        if (absItem != null) {
                            // Only shortcuts and folders store a scale mode, as the enum name, for
                            // example "MATCH_WIDTH". Any other item is still saved below with its
                            // scaleMode field unchanged.
                            if (absItem instanceof ShortcutItem) {
                                ((ShortcutItem) absItem).setScaleMode(((IconLabelView.IconScaleMode) selectedMode).name());
                            } else if (absItem instanceof Folder) {
                                Folder folder = (Folder) absItem;
                                folder.setScaleMode(((IconLabelView.IconScaleMode) selectedMode).name());
                            }
                            // Persists only the scaleMode field. The workspace icon to redraw is
                            // found by looking for the view tagged with this same item object.
                            LauncherApplication.AppRuntime.getInstance().getItemDao().save(absItem, "scaleMode");
                            FrameLayout workspaceView = LauncherApplication.AppRuntime.getInstance().getWorkspaceView();
                            // Without a workspace view the save still stands and no icon is
                            // refreshed.
                            if (workspaceView != null) {
                                IconLabelView iconLabelView = (IconLabelView) workspaceView.findViewWithTag(absItem);
                                WorkspaceView.refreshIcon(iconResizeFragment.requireContext(), iconLabelView);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Hands the tapped child item's imageData to the crop callback that was supplied with
            // the listener.
            case 2:
                Function1 unaryCallback = (Function1) this.target;
                IconEditItem.IconEditChildItem iconEditChildItem = (IconEditItem.IconEditChildItem) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(unaryCallback, "$onCropCallBack");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(iconEditChildItem, "$localItem");
                unaryCallback.invoke(iconEditChildItem.imageData);
                return;
            // Search button of the search guide: reads the typed query, opens a browser search and
            // also passes the query to AssistSearchService.
            case 3:
                SearchGuideActivity searchGuideActivity = (SearchGuideActivity) this.target;
                ViewGroup searchGuideLayout = (SearchGuideLayout) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(searchGuideActivity, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(searchGuideLayout, "$layout");
                String query = ((EditText) searchGuideLayout.findViewById(R.id.search_query)).getText().toString();
                // The activity's search params are changed in place, so the new query and source
                // stay on them after this click.
                SearchUtil.SearchParams searchParams = searchGuideActivity.sizeHelper;
                if (searchParams != null) {
                    searchParams.query = query;
                }
                if (searchParams != null) {
                    searchParams.source = "saloon_searchguide";
                }
                // The URI is built even when the params are null, in which case both writes above
                // were skipped.
                Uri buildSearchUri = SearchUtil.buildSearchUri(searchParams);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(buildSearchUri, "url");
                try {
                    jp.co.weltalin.android.customlog.BrowserIntentHelper customLogger = searchGuideActivity.logger;
                    // Without a logger no browser opens and no event is tracked, but the query is
                    // still sent below.
                    if (customLogger != null) {
                        LauncherUtils.startActivitySafely(searchGuideActivity, customLogger.createBrowseIntent(buildSearchUri, true), true, null, 8);
                        searchGuideActivity.getPosBehavior().trackAdjustEvent();
                    }
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(searchGuideActivity, R.string.web_activity_is_not_found, Toast.LENGTH_LONG).show();
                }
                Context applicationContext = searchGuideActivity.getApplicationContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                // Runs after the launch attempt whatever its outcome, with the raw typed text,
                // even when that text is empty.
                AssistSearchService.start(applicationContext, "jp.co.weltalin.android.saloon.intent.action.STORE", query);
                return;
            // Button of the previous item container: opens a confirmation dialog whose two buttons
            // share a section chosen by where the container was opened from.
            case 5:
                PreviousItemContainerView previousItemContainerView = (PreviousItemContainerView) this.target;
                Context context2 = (Context) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(previousItemContainerView, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context2, "$context");
                PreviousItemContainerView.OpenFrom openFrom = previousItemContainerView.openFrom;
                // FIRST_APP_INSTALL maps to 1 and BACKUP maps to 2. Any other value, null
                // included, maps to -1 and so to DOWNLOAD_THEME_DIALOG below.
                int mapping = openFrom == PreviousItemContainerView.OpenFrom.FIRST_APP_INSTALL ? 1 : openFrom == PreviousItemContainerView.OpenFrom.BACKUP ? 2 : -1;
                UltConst.Sec ultConst$Sec;
                if (mapping != 1) {
                    if (mapping != 2) {
                        ultConst$Sec = UltConst.Sec.DOWNLOAD_THEME_DIALOG;
                    } else {
                        ultConst$Sec = UltConst.Sec.BACKUP_DIALOG;
                    }
                } else {
                    ultConst$Sec = UltConst.Sec.FIRST_APP_INSTALL_DIALOG;
                }
                AlertController2.Builder buttonDialogBuilder2 = new ButtonDialogBuilder(context2);
                buttonDialogBuilder2.setTitle3(R.string.menu_item_positive_dialog_desc_previous_item);
                // Set on the builder params before create, so the built dialog comes out
                // non-cancelable.
                buttonDialogBuilder2.params.cancelable = false;
                // Both button listeners get the same context and section. Only the positive one
                // also gets the container view.
                com.quabevik.aqua.launcher.app.shrunk.e_2.safeShow(buttonDialogBuilder2.setNegativeButton(R.string.menu_item_positive_dialog_negative_previous_item, new DialogActionListener(context2, ultConst$Sec, 3)).setPositiveButton(R.string.menu_item_positive_dialog_positive_previous_item, new DialogClickListener(previousItemContainerView, context2, ultConst$Sec, 2)).create());
                return;
            // Edit action on a folder icon in the all apps view.
            case 6:
                AllAppsView allAppsView = (AllAppsView) this.target;
                TextView textView = (IconLabelView) this.payload;
                // The folder detail popup is dismissed before the edit popup is opened. The icon's
                // tag must be a Folder, or the cast on the next line throws.
                allAppsView.folderDetailView.dismissPopup();
                Folder tag2 = (Folder) textView.getTag();
                TaskRunnable taskRunnable = new TaskRunnable(allAppsView, textView, 9);
                // Any pending new folder is cleared before the edit popup opens.
                allAppsView.newFolderPosition = null;
                allAppsView.showFolderEditPopup(tag2, taskRunnable, true);
                return;
            // Rename action on a folder icon in the drag and drop app list. An icon whose tag is
            // not a Folder is ignored.
            case 7:
                TextView textView2 = (IconLabelView) this.target;
                DropDragAppRecyclerView dropDragAppRecyclerView = (DropDragAppRecyclerView) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textView2, "$folderIconView");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dropDragAppRecyclerView, "this$0");
                Object tag3 = textView2.getTag();
                if (tag3 instanceof Folder) {
                    match = (Folder) tag3;
                }
                if (match != null) {
                    dropDragAppRecyclerView.showRenameFolderDialog((Folder) match);
                    return;
                }
                return;
            case 9:
                FolderDetailView folderDetailView = (FolderDetailView) this.target;
                View.OnClickListener onClickListener = (View.OnClickListener) this.payload;
                // The edit click is logged on the folder page, whose page view showPopup logs
                // before the button can be clicked. The wrapped listener runs after it, and a null
                // listener is skipped.
                Context context3 = view.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context3, "context");
                UltTracker.logClickWithDefaults(context3, UltConst.PageType.HOMESCREEN_FOLDER, UltConst.Sec.FOLDER, UltConst.Slk.EDIT, null, 16);
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                    return;
                }
                return;
            // Color filter item: flips the checked state first and then posts the item, so
            // observers receive it already toggled.
            case 10:
                ColorViewHolder colorViewHolder = (ColorViewHolder) this.target;
                EventViewModel eventViewModel = (EventViewModel) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(colorViewHolder, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eventViewModel, "$viewModel");
                FilteringColorChooserItem filteringColorChooserItem = colorViewHolder.getItem();
                if (filteringColorChooserItem != null) {
                    filteringColorChooserItem.setChecked(!filteringColorChooserItem.isChecked());
                }
                if (filteringColorChooserItem != null) {
                    // postValue hands the item to the LiveData for delivery on the main thread, so
                    // observers run after this click returns, not inside it.
                    eventViewModel.mutableClicks.postValue(filteringColorChooserItem);
                    return;
                }
                return;
            // OK button of an onboarding popup. holder.first is the popup and holder.second is its
            // tracking object.
            case 11:
                Holder holder = (Holder) this.target;
                Context context4 = (Context) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context4, "$context");
                IconChooserIconCustomizeOnboardingTracking iconChooserIconCustomizeOnboardingTracking = (IconChooserIconCustomizeOnboardingTracking) holder.second;
                // Only checks that the tracking object is present. The log below reads the page
                // and section from the shared INSTANCE, not from that object.
                Objects.requireNonNull(iconChooserIconCustomizeOnboardingTracking);
                UltTracker.logClickWithDefaults(context4, IconChooserIconCustomizeOnboardingTracking.INSTANCE.getPageType(), IconChooserIconCustomizeOnboardingTracking.INSTANCE.getSec(), UltConst.Slk.OK, null, 16);
                ((PopupWindow) holder.first).dismiss();
                return;
            // Gallery image cell. The image is read from the holder's root view tag, not from the
            // clicked view, and a tag that is not a SingleImage makes the click do nothing.
            case 12:
                ImageViewHolder imageViewHolder = (ImageViewHolder) this.target;
                Function1 unaryCallback3 = (Function1) this.payload;
                int initialPosition = 0 /* ImageViewHolder.INITIAL_POSITION */;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageViewHolder, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(unaryCallback3, "$onClick");
                Object tag4 = imageViewHolder.getRootView().getTag();
                if (tag4 instanceof SingleImage) {
                    match = (SingleImage) tag4;
                }
                if (match != null) {
                    unaryCallback3.invoke(match);
                    return;
                }
                return;
            // Search history row: forwards this row's message to the fragment's listener. With no
            // listener set, the click is dropped.
            case 15:
                WallpaperSearchFragment.SearchHistoryAdapter searchHistoryAdapter = (WallpaperSearchFragment.SearchHistoryAdapter) this.target;
                String message = (String) this.payload;
                WallpaperActionListener wallpaperActionListener = searchHistoryAdapter.fragment.listener;
                if (wallpaperActionListener != null) {
                    wallpaperActionListener.onMessage(message);
                }
                return;
            // General category cell. The clicked view's adapter position in the general grid
            // indexes the category list, so the clicked view must be a direct child of that grid.
            case 16:
                WallpaperBrowserCategoryView wallpaperBrowserCategoryView = (WallpaperBrowserCategoryView) this.target;
                HBCategoryResponse.HBCategoryListResponse hBCategoryListResponse = (HBCategoryResponse.HBCategoryListResponse) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(wallpaperBrowserCategoryView, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hBCategoryListResponse, "$generalCategoryResponse");
                RecyclerView recyclerView = wallpaperBrowserCategoryView.getGeneralGrid();
                if (recyclerView != null) {
                    // For example, the cell at adapter position 2 selects entry 2 of the list. A
                    // missing grid, entry or listener means nothing happens.
                    HBCategoryResponse hBCategoryResponse = hBCategoryListResponse.get(recyclerView.getChildAdapterPosition(view));
                    if (hBCategoryResponse != null) {
                        WallpaperBrowserCategoryView.OnCategoryClickListener onCategoryClickListener = wallpaperBrowserCategoryView.getCategoryListener();
                        if (onCategoryClickListener != null) {
                            onCategoryClickListener.onGeneralCategoryClick(hBCategoryResponse);
                            return;
                        }
                    }
                    return;
                }
                return;
            // Folder chooser row: passes the row to the adapter's onRowClick callback. A null row
            // throws in the check before the callback runs.
            case 17:
                FolderChooserAdapter folderChooserAdapter = (FolderChooserAdapter) this.target;
                FolderChooserRow folderChooserRow = (FolderChooserRow) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(folderChooserAdapter, "this$0");
                Function1<FolderChooserRow, kotlin.Unit> unaryCallback4 = folderChooserAdapter.onRowClick;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(folderChooserRow, "item");
                unaryCallback4.invoke(folderChooserRow);
                return;
            // Cancel button of the upload dialog: logs the cancel click, then cancels the dialog
            // rather than dismissing it.
            case 19:
                Context context5 = (Context) this.target;
                Dialog trackingDialog = (TrackingDialog) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context5, "$context");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(trackingDialog, "$buzzDialog");
                UltTracker.logClickWithDefaults(context5, UltConst.PageType.UPLOAD_DLG, UltConst.Sec.DIALOG, UltConst.Slk.CANCEL, null, 16);
                trackingDialog.cancel();
                return;
            // Clipboard suggestion: hides the module, takes the text of the first clipboard item,
            // clears the clipboard and hands the text on.
            case 20:
                SearchClipboardModule searchClipboardModule = (SearchClipboardModule) this.target;
                Function1 unaryCallback6 = (Function1) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(searchClipboardModule, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(unaryCallback6, "$onClicked");
                // The module is hidden before the clipboard is read, so it goes away even when
                // there is nothing to paste.
                searchClipboardModule.hide();
                Context context6 = searchClipboardModule.context;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context6, "context");
                Object systemService = context6.getSystemService("clipboard");
                if (!(systemService instanceof ClipboardManager)) {
                    systemService = null;
                }
                ClipboardManager clipboardManager = (ClipboardManager) systemService;
                CharSequence charSequence = null;
                if (clipboardManager != null) {
                    ClipData primaryClip = clipboardManager.getPrimaryClip();
                    // An empty clip, or a first item with no text such as a URI or intent, leaves
                    // charSequence null and ends the click after hiding.
                    if (primaryClip != null && primaryClip.getItemCount() != 0) {
                        charSequence = primaryClip.getItemAt(0).getText();
                    }
                }
                if (charSequence != null) {
                    Context context7 = searchClipboardModule.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context7, "context");
                    Object systemService2 = context7.getSystemService("clipboard");
                    if (systemService2 instanceof ClipboardManager) {
                        match = systemService2;
                    }
                    ClipboardManager clipboardManager2 = (ClipboardManager) match;
                    if (clipboardManager2 != null) {
                        // Overwrites the clipboard with an empty plain text clip before the
                        // callback runs. For example, copied "hello" reaches the callback as the
                        // String "hello" while the clipboard is left holding "".
                        clipboardManager2.setPrimaryClip(ClipData.newPlainText("text", ""));
                    }
                    unaryCallback6.invoke(charSequence.toString());
                    return;
                }
                return;
            // The action runs before the dialog is dismissed, so if the action throws, the dialog
            // stays open.
            case 21:
                Function0 action = (Function0) this.target;
                AlertController2 alertController2 = (AlertController2) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "$onClick");
                action.invoke();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(alertController2, "buzzDialog");
                DialogUtils.dismissDialog(alertController2);
                return;
            // Weekly trend word module, which every kind without its own case also reaches: logs
            // OK, turns off the module and search badge flags, refreshes the badge widgets, then
            // passes a fixed search URI to the callback.
            default:
                Context context8 = (Context) this.target;
                Function1 unaryCallback7 = (Function1) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context8, "$context");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(unaryCallback7, "$onClicked");
                UltTracker.logClickWithDefaults(context8, UltConst.PageType.YAHOO_SEARCH, UltConst.Sec.WEEKLY_BUZZ, UltConst.Slk.OK, null, 16);
                // Both flags are written before the badge widgets are refreshed, so the refresh
                // comes after the pref change.
                LauncherPrefsKeys.WeeklyBuzzWordPrefs.shouldShowWeeklyBuzzWordModule.setValue(context8, Boolean.FALSE);
                LauncherPrefsKeys.WeeklyBuzzWordPrefs.hasNewStatusForSearchBadge.setValue(context8, Boolean.FALSE);
                jp.co.weltalin.android.customlog.BadgeNotifier.refreshBadgeWidgets(context8);
                // A fixed, already percent-encoded URI. The callback decides how to open it.
                Uri buzzWordSearchUri = Uri.parse("https://search.yahoo.co.jp/search?p=%E4%BB%8A%E9%80%B1%E3%81%AE%E6%80%A5%E4%B8%8A%E6%98%87%E3%83%AF%E3%83%BC%E3%83%89&rkf=1&fr=prm_deco_saloon");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(buzzWordSearchUri, "parse(this)");
                unaryCallback7.invoke(buzzWordSearchUri);
                return;
        }
    }
}
