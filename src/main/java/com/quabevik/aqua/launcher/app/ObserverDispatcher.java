/*
 * One LiveData Observer class handles many screens' updates: kind picks a branch of onChanged, and
 * that branch casts target and the emitted value to the types it expects. Most branches receive a
 * SingleUseValue and act only on what take() returns. A null there skips the branch. Branch 0 is
 * by far the largest. After an applied fenrevio succeeds, it plays the icon animations and can
 * reset the desktop and its built-in widgets. It then repositions and relayouts the workspace,
 * records stats and events, and picks which follow-up dialog to show. The other branches each
 * forward the value to one view or fragment.
 */
package com.quabevik.aqua.launcher.app;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ads.AppUtils2;
import app.cache.DialogUtils;
import app.util.LauncherUtils;
import app.dialog.AlertController2;
import app.material.AppIconFragment;
import app.servicenotice.BadgeUtils;
import app.quasalio.UltTracker;
import app.widget.chooser.AppWidgetChooserFragment;
import app.wallpaper.LiveWallpaperController;
import com.quabevik.appwidget.BuzzHomeAppWidgetManager;
import com.quabevik.appwidget.AppWidgetViewManager;
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus;
import com.quabevik.aqua.launcher.app.fenrevio.AppliedFenrevioSuccessInfo;
import com.quabevik.aqua.launcher.app.iconedit.IconBookmarkFragment;
import com.quabevik.aqua.launcher.app.iconedit.IconDownloadedFragment;
import com.quabevik.aqua.launcher.app.iconedit.IconListFragment;
import com.quabevik.aqua.launcher.app.iconedit.LocalItemGalleryFragment;
import com.quabevik.aqua.launcher.app.iconedit.service.FenrevioPageLoader;
import com.quabevik.aqua.launcher.app.iconedit.service.IconEditFenrevioLoader;
import com.quabevik.aqua.launcher.app.iconedit.util.EditIconType;
import com.quabevik.aqua.launcher.app.brinelor.ClearableView;
import com.quabevik.aqua.launcher.app.brinelor.FenrevioEntry;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorFenrevioView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.SearchBarView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsAndAppWidgetView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppSearchPanel;
import com.quabevik.aqua.launcher.app.view.appdrawer.DropDragAppRecyclerView;
import com.quabevik.aqua.launcher.app.view.appdrawer.view.CustomPageIndicatorView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.app.pager.AppIconViewPagerFragment;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperView;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleView;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.LabelColorFragment;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.common.util.PrefsHelper;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import jp.co.weltalin.android.saloon.util.LatestFenrevioIdBroadcastIntentCreator;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import oneshot.SingleUseValue;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview.PreviewAdapter;

public final class ObserverDispatcher implements androidx.lifecycle.Observer {
    /**
     * Values 0 to 15 have their own branch, and every other value falls to the IconStyleView
     * branch. A kind that doesn't match target's real type fails with a ClassCastException at the
     * cast.
     */
    public final int kind;
    public final Object target;

    public ObserverDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(final Object arg) {
        switch (this.kind) {
            case 0:
                HomeActivity this$0 = (HomeActivity) this.target;
                final SingleUseValue<AppliedFenrevioSuccessInfo> singleUseValue = (SingleUseValue<AppliedFenrevioSuccessInfo>) arg;
                Objects.requireNonNull(this$0);
                // A null from take() skips this whole branch, so none of the steps below run.
                AppliedFenrevioSuccessInfo successInfo = singleUseValue.take();
                if (successInfo != null) {
                    WorkspaceView workspaceView = this$0.workspaceView;
                    Intrinsics.checkNotNull(workspaceView);
                    // Visits every view under the workspace with showDetails true, so each
                    // IconLabelView found plays its animated icon.
                    ViewUtils.forEachView(workspaceView, new IconLabelClickHandler(this$0, true));
                    this$0.setDesktopVisible(false);

                    AppUtils2.vibrate();

                    // The stats delegator is only told of the apply when the info carries an id.
                    if (successInfo.getFenrevioId() != null) {
                        LauncherApplication.Companion.requireInstance()
                                .getHomepackbuzzStatsDelegator()
                                .newFenrevioApply(successInfo.getFenrevioId(), successInfo.getFenrevioPacakageName());
                    }

                    // On overwrite the desktop returns to panel index 0, and the built-in widgets
                    // below are removed.
                    if (successInfo.isOverwrite()) {
                        WorkspaceView overwriteWorkspaceView = this$0.workspaceView;
                        DesktopView overwriteDesktopView;
                        if (overwriteWorkspaceView != null) {
                            overwriteDesktopView = overwriteWorkspaceView.getDesktopView();
                        } else {
                            overwriteDesktopView = null;
                        }
                        if (overwriteDesktopView != null) {
                            overwriteDesktopView.setHomePanelIndex(0);
                        }
                        // The built-in widgets' id set (BuzzHomeAppWidgetManager) and their views
                        // and bind rows (AppWidgetViewManager).
                        BuzzHomeAppWidgetManager widgetViewManager = BuzzHomeAppWidgetManager.getInstance(this$0);
                        Set<Integer> pendingIds = widgetViewManager.appWidgetIds;
                        if (pendingIds != null) {
                            // Every id in use is deleted (view and bind row) before the set
                            // is dropped, so none of them stays allocated.
                            for (Integer appWidgetId : pendingIds) {
                                int intValue = appWidgetId;
                                AppWidgetViewManager.getInstance(this$0).removeWidget(intValue);
                            }
                        }
                        // When no id set exists, the views are left as they are. A dropped set is
                        // read again from the bind table on the next allocation.
                        Set<Integer> clearedIds = widgetViewManager.appWidgetIds;
                        if (clearedIds != null) {
                            // Clearing the set before dropping the reference means any other
                            // holder of the same Set object also sees it empty.
                            clearedIds.clear();
                            widgetViewManager.appWidgetIds = null;
                            AppWidgetViewManager widgetIdManager = AppWidgetViewManager.getInstance(this$0);
                            // The views are cleared while holding the manager's own lock, so
                            // this cannot interleave with other code synchronized on the same
                            // instance.
                            synchronized (widgetIdManager) {
                                widgetIdManager.widgetViews.clear();
                            }
                        }
                    }

                    // Called with -1 on the advanced customize view, if one exists.
                    if (this$0.advanceCustomizeView != null)
                        this$0.advanceCustomizeView.selectPanel(-1);

                    WorkspaceView pageWorkspaceView = this$0.workspaceView;
                    PagedView desktopView = null;
                    if (pageWorkspaceView != null)
                        desktopView = pageWorkspaceView.getDesktopView();
                    // The page shown is the info's new panel index. On overwrite this follows the
                    // home panel index being set to 0 above.
                    if (desktopView != null)
                        desktopView.setCurrentPage(successInfo.getNewPanelIndex());

                    if (this$0.workspaceView != null)
                        this$0.workspaceView.requestLayout();
                    // A layout request and a system-bar layout update follow the page change, then
                    // a badge count update with 2 and the start of widget auto-binding.
                    this$0.updateSystemBarsLayout();

                    BadgeUtils.updateBadgeCount(this$0, 2);

                    this$0.startWidgetAutoBinding();

                    // Read once and used twice: for the default-home suggestion just below, and
                    // for the dialog choice at the end.
                    final boolean isDefaultLauncher = LauncherUtils.isDefaultLauncher(this$0);
                    if (!isDefaultLauncher) {
                        WorkspaceView homeWorkspaceView = this$0.workspaceView;
                        ViewGroup homeDesktopView;
                        // A desktop with exactly one child gets the suggestion right away.
                        // Otherwise, including when the workspace or desktop view is missing, a
                        // DesktopPageChangeListener is added to the desktop if there is one.
                        if (homeWorkspaceView != null && (homeDesktopView = homeWorkspaceView.getDesktopView()) != null
                                && homeDesktopView.getChildCount() == 1) {
                            this$0.showDefaultHomeSuggestionIfNeeded();
                        } else {
                            WorkspaceView listenerWorkspaceView = this$0.workspaceView;
                            if (listenerWorkspaceView != null) {
                                DesktopView transitionDesktopView = listenerWorkspaceView.getDesktopView();
                                if (transitionDesktopView != null) {
                                    transitionDesktopView.listeners.add(new DesktopPageChangeListener(transitionDesktopView, this$0));
                                }
                            }
                        }
                    }
                    // The broadcast is sent whether or not an id was present in the info.
                    this$0.sendBroadcast(LatestFenrevioIdBroadcastIntentCreator.INSTANCE.createIntent());

                    this$0.refreshWorkspaceView();

                    // The DAO's latest record replaces the activity's fenrevioData on each
                    // successful apply.
                    this$0.fenrevioData = LauncherApplication.Companion.requireInstance().getDownloadFenrevioIdDao().findLatestFenrevioData();
                    // count() may be queried twice. A count of 3 logs DOWNLOAD_COMPLETE, exactly 1
                    // logs FIRST_DOWNLOAD_COMPLETE, and 0 logs neither.
                    if(LauncherApplication.Companion.requireInstance().getDownloadFenrevioIdDao().count() > 1) {
                        UltTracker.logEventSlk(this$0, UltConst.PageType.HOMESCREEN, UltConst.EventName.FENREVIO_DOWNLOAD,
                                UltConst.Key.HB_DL_H, UltConst.Slk.DOWNLOAD_COMPLETE);
                    }
                    else if(LauncherApplication.Companion.requireInstance().getDownloadFenrevioIdDao().count() == 1) {
                        UltTracker.logEventSlk(this$0, UltConst.PageType.HOMESCREEN, UltConst.EventName.FENREVIO_DOWNLOAD,
                                UltConst.Key.HB_DL_H, UltConst.Slk.FIRST_DOWNLOAD_COMPLETE);
                    }

                    String fenrevioId = successInfo.getFenrevioId();
                    if (fenrevioId != null) {
                        PrefsHelper.BoolKey isDTPrefsKey = LauncherPrefsKeys.isDownloadedTheme;
                        // The isDownloadedTheme flag lets FENREVIO_DOWNLOAD_FIRST be logged only
                        // while it is false, and the flag is set true right after. The two total
                        // events below are logged on every apply that has an id.
                        if (!isDTPrefsKey.getValue(this$0).booleanValue()) {
                            UltTracker.logEventKey(this$0, UltConst.PageType.HOMESCREEN, UltConst.EventName.FENREVIO_DOWNLOAD_FIRST,
                                    UltConst.Key.HPK_ID, fenrevioId);
                            isDTPrefsKey.setValue(this$0, Boolean.TRUE);
                        }
                        UltTracker.logEventKey(this$0, UltConst.PageType.HOMESCREEN, UltConst.EventName.FENREVIO_DOWNLOAD_TOTAL,
                                UltConst.Key.HPK_ID, fenrevioId);
                        UltTracker.logClickTyped(this$0, UltConst.PageType.HOMESCREEN, UltConst.Sec.FENREVIO_DOWNLOAD_TOTAL,
                                UltConst.Slk.FENREVIO_ID, fenrevioId);
                    }

                    // The dialog choice depends on two things. If this app isn't the default
                    // launcher, the add-previous-item dialog opens with false. If it is the
                    // default and the lock screen can be applied, the dialog opens only when the
                    // lock screen is already applied, and the lock-screen dialog opens otherwise.
                    // If it is the default but the lock screen can't be applied, the dialog opens
                    // with the lock screen availability.
                    if (!isDefaultLauncher) {
                        this$0.showAddPreviousItemDialog(successInfo.isOverwrite(), false);
                    } else {
                        LiveWallpaperController lockScreenCheckProcess = new LiveWallpaperController();
                        if (successInfo.getCanApplyLockScreen()) {
                            if (lockScreenCheckProcess.isLockScreenApplied(this$0))
                                this$0.showAddPreviousItemDialog(successInfo.isOverwrite(), false);
                            else {
                                // The lock-screen dialog's button listeners receive the client
                                // holder, the action that shows the add-previous-item dialog, and
                                // a separate LiveWallpaperController.
                                final ClientHolder clientHolder = new ClientHolder(this$0);
                                final HomeActivityShowAddPreviousItemAction listener =
                                    new HomeActivityShowAddPreviousItemAction(this$0, successInfo);

                                final LiveWallpaperController wallpaperCheckProcess = new LiveWallpaperController();
                                AlertController2 alertDialog = new AlertController2(this$0, R.style.Theme_BuzzAlertDialog);
                                alertDialog.customView = alertDialog.getLayoutInflater().inflate(R.layout.setting_live_wallpaper_dialog, alertDialog.customPanel, false);
                                // Touches outside the dialog don't close it, so one of the two
                                // buttons has to close it.
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.setTitle(this$0.getString(R.string.lock_screen_dialog_title));
                                // Only the positive button's listener gets the dialog itself. The
                                // negative one gets 0 in that position.
                                alertDialog.setButton(Dialog.BUTTON_POSITIVE, R.string.lock_screen_dialog_confirm_button, new WallpaperDialogClickListener(clientHolder, wallpaperCheckProcess, listener, alertDialog));
                                alertDialog.setButton(Dialog.BUTTON_NEGATIVE, R.string.lock_screen_dialog_cancel_button, new DialogClickListener(clientHolder, wallpaperCheckProcess, listener, 0));
                                DialogUtils.showDialog(alertDialog);

                                // The view event is logged at the moment the lock-screen dialog is
                                // shown.
                                UltTracker.logViewForType(this$0, UltConst.PageType.LOCKSCREEN_DIALOG);
                            }
                        } else {
                            boolean lockScreenAvailable = lockScreenCheckProcess.isLockScreenAvailable(this$0);
                            this$0.showAddPreviousItemDialog(successInfo.isOverwrite(), lockScreenAvailable);
                        }
                    }
                }
                break;

            case 1:
                ((IconBookmarkFragment) this.target).handleBookmarkResult((SingleUseValue) arg);
                break;

            case 2:
                final IconDownloadedFragment iconDownloadedFragment = (IconDownloadedFragment) this.target;
                // Any non-null emission restarts the downloaded list from scratch.
                if (((Unit)arg) != null) {
                    // Old items are cleared and the adapter is told before loading starts, so
                    // stale rows aren't shown under the progress view.
                    iconDownloadedFragment.items.clear();
                    iconDownloadedFragment.adapter.notifyDataSetChanged();
                    View emptyView = iconDownloadedFragment.errorView;
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    View loadingView = iconDownloadedFragment.progressView;
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    FenrevioPageLoader pageLoader = iconDownloadedFragment.pagingState;
                    // All three paging counters go back to 0, so the next load begins from the
                    // first page.
                    pageLoader.currentPage = 0;
                    pageLoader.loadedPageCount = 0;
                    pageLoader.totalPages = 0;
                    IconEditFenrevioLoader downloadedListLoader = iconDownloadedFragment.downloadedListLoader;
                    if (downloadedListLoader == null) {
                        // This call always throws, so when the loader was never set the line after
                        // it is never reached.
                        Intrinsics.throwUninitializedPropertyAccessException("downloadedListLoader");
                        throw null;
                    }
                    downloadedListLoader.startLoadItem();
                }
                break;

            case 3:
                final IconListFragment iconListFragment = (IconListFragment) this.target;
                SingleUseValue singleUseValue3 = (SingleUseValue) arg;
                // Guards against both a null wrapper and a null taken value.
                if (singleUseValue3 != null && (Unit) singleUseValue3.take() != null) {
                    // The first item is enabled only while the adapter's first row is the custom
                    // icon row. It throws if either list is empty.
                    iconListFragment.iconItems.get(0).setEnabled(iconListFragment.adapter.getIconList().get(0).getIconType() == EditIconType.CUSTOM_ICON);
                    iconListFragment.adapter.updateFirstItemState();
                }
                break;

            case 4:
                ((LocalItemGalleryFragment) this.target).reloadItems();
                break;

            case 5:
                BrineLorActivity brineLorActivity = (BrineLorActivity) this.target;
                SingleUseValue singleUseValue5 = (SingleUseValue) arg;
                Objects.requireNonNull(brineLorActivity);
                FenrevioEntry entry = (FenrevioEntry) singleUseValue5.take();
                if (entry != null) {
                    ClearableView wizardView = brineLorActivity.wizardView;
                    if (wizardView instanceof BrineLorFenrevioView) {
                        BrineLorFenrevioView brineLorFenrevioView = (BrineLorFenrevioView) wizardView;
                        Objects.requireNonNull(brineLorFenrevioView);
                        // The entry's numeric id is passed as a String, together with 0.
                        brineLorFenrevioView.selectFenrevio(entry, String.valueOf(entry.id), 0);
                    }
                }
                break;

            case 6:
                // Shows exactly one status view in the search bar.
                SearchBarView searchBarView = (SearchBarView) this.target;
                SearchBarViewStatus searchBarViewStatus = (SearchBarViewStatus) arg;
                Objects.requireNonNull(searchBarView);
                // The view of the emitted status becomes VISIBLE and the views of all other
                // statuses become GONE, and ids with no view are skipped. For example, a MOVE_APP
                // emission leaves only MOVE_APP's view shown. A null status hides them all.
                for (SearchBarViewStatus searchBarViewStatus1 : SearchBarViewStatus.values()) {
                    View findViewWithTag = searchBarView.findViewById(searchBarViewStatus1.getIdResView());
                    if (findViewWithTag != null) {
                        findViewWithTag.setVisibility(searchBarViewStatus1 == searchBarViewStatus ? View.VISIBLE : View.GONE);
                    }
                }
                break;

            case 7:
                final AllAppsAndAppWidgetView allAppsView = ((AllAppsAndAppWidgetView) this.target);
                final Boolean enable = (Boolean) arg;
                Objects.requireNonNull(allAppsView);
                CustomPageIndicatorView pageIndicator = allAppsView.pageIndicator;
                if (pageIndicator != null) {
                    // A null Boolean throws here instead of reaching setEnableMyTab, and only when
                    // the page indicator exists.
                    Intrinsics.checkNotNullExpressionValue(enable, "enable");
                    pageIndicator.setEnableMyTab(enable);
                }
                break;

            case 8:
                final AppSearchPanel appSearchpannel = (AppSearchPanel) this.target;
                // The emitted List is passed as is to the static updater with the panel.
                AppSearchPanel.updateRecentApps(appSearchpannel, (List) arg);
                break;

            case 9:
                DropDragAppRecyclerView dropDragAppRecyclerView = (DropDragAppRecyclerView) this.target;
                SearchBarViewStatus searchBarViewStatus3 = (SearchBarViewStatus) arg;
                Objects.requireNonNull(dropDragAppRecyclerView);
                // The recycler shows only for MOVE_APP, and every other status hides it.
                dropDragAppRecyclerView.setVisibility(searchBarViewStatus3 == SearchBarViewStatus.MOVE_APP ? View.VISIBLE : View.GONE);

                if (dropDragAppRecyclerView.getVisibility() == View.VISIBLE) {
                    if(dropDragAppRecyclerView.appAdapter != null)
                        dropDragAppRecyclerView.appAdapter.clear();

                    if(dropDragAppRecyclerView.viewModel != null) {
                        // Sorted items are rebuilt only when the view model reports it needs a
                        // reload. postValue delivers them to observers later on the main thread,
                        // not during this call.
                        if(dropDragAppRecyclerView.viewModel.getNeedsReload()) {
                            dropDragAppRecyclerView.viewModel.getItems().postValue(dropDragAppRecyclerView.viewModel.getSortedItems(false));
                        }
                    }

                    if(dropDragAppRecyclerView.dragController != null)
                        dropDragAppRecyclerView.dragController.removeDropTarget(dropDragAppRecyclerView);

                    if(dropDragAppRecyclerView.dragController != null)
                        dropDragAppRecyclerView.dragController.addDropTarget(dropDragAppRecyclerView);
                } else {
                    if(dropDragAppRecyclerView.dragController != null)
                        dropDragAppRecyclerView.dragController.removeDropTarget(dropDragAppRecyclerView);
                }
                break;

            case 10:
                final IconChooserFragment iconChooserFragment = (IconChooserFragment) this.target;
                Unit previewChange = ((Unit)arg);
                Objects.requireNonNull(iconChooserFragment);
                PreviewAdapter previewAdapter = iconChooserFragment.previewAdapter;
                if (previewAdapter == null) {
                    // This call always throws, so the notify below runs only once previewAdapter
                    // has been set.
                    Intrinsics.throwUninitializedPropertyAccessException("previewAdapter");
                    throw null;
                }
                // Any emission refreshes the whole preview list, whatever its value.
                previewAdapter.notifyDataSetChanged();
                break;

            case 11:
                final AppIconViewPagerFragment appIconViewPagerFragment = (AppIconViewPagerFragment) this.target;
                SingleUseValue singleUseValue11 = (SingleUseValue) arg;
                Objects.requireNonNull(appIconViewPagerFragment);
                // true shows the option bar. false dismisses the snackbar only when one exists,
                // and null does nothing.
                Boolean isShow = (Boolean) singleUseValue11.take();
                if (isShow != null) {
                    if (isShow)
                        appIconViewPagerFragment.showOptionBar();
                    else if (appIconViewPagerFragment.snackbar != null)
                        appIconViewPagerFragment.snackbar.dismiss();
                }
                break;

            case 12:
                AppIconFragment appIconFragment = (AppIconFragment) this.target;
                Unit listChange = (Unit) arg;
                Objects.requireNonNull(appIconFragment);
                RecyclerView.Adapter adapter = appIconFragment.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;

            case 13:
                AppWidgetChooserFragment appWidgetChooserFragment = (AppWidgetChooserFragment) this.target;
                SingleUseValue singleUseValue13 = (SingleUseValue) arg;
                Objects.requireNonNull(appWidgetChooserFragment);
                if (singleUseValue13 != null) {
                    String singleUseValue13Data = (String) singleUseValue13.take();
                    if (singleUseValue13Data != null)
                        appWidgetChooserFragment.showWidgetPager(singleUseValue13Data, true);
                }
                break;

            case 14:
                final WallpaperView wallpaperView = (WallpaperView) this.target;
                final Boolean vb14 = (Boolean) arg;
                Objects.requireNonNull(wallpaperView);
                // The emitted Boolean is passed straight to switchButtons.
                wallpaperView.switchButtons(vb14);
                break;

            case 15:
                final LabelColorFragment labelColorFragment = (LabelColorFragment) this.target;
                final SingleUseValue singleUseValue15 = (SingleUseValue) arg;
                // take() is called before getHasChanges(), so the value is used up even when the
                // cancel dialog isn't shown.
                if (singleUseValue15.take() != null && labelColorFragment.getHasChanges())
                    labelColorFragment.showCancelDialog(true);
                break;

            default:
                IconStyleView iconStyleView = (IconStyleView) this.target;
                SingleUseValue singleUseValue_ = (SingleUseValue)arg;
                Objects.requireNonNull(iconStyleView);
                // A non-null taken value moves the style pager to page index 2, when the pager
                // exists.
                if (singleUseValue_.take() != null) {
                    ViewPager viewPager = iconStyleView.stylePage.getViewPager();
                    if (viewPager != null)
                        viewPager.setCurrentItem(2);
                }
                break;
        }
    }
}
