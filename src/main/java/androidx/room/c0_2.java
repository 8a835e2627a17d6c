/*
 * Routes callbacks from many listener interfaces to one held target object. The kind value picks
 * the branch in the three shared methods accept, onValueChanged and onTravel, while every other
 * callback runs one fixed body whatever the kind. Each instance pairs a target with a kind that is
 * fixed at construction, and nothing about the pairing is checked until a callback fires. Most
 * branches cast the target and the argument, then forward to the target's own fields or listeners,
 * so the logic here is mostly routing, null and empty handling, and ordering. The largest body,
 * subscribe, filters and ranks list entries against a search label on an RxJava Single, and the
 * crop branch of accept gets its view model through d0.getViewModel.
 */
package androidx.room;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import apps.loader.AppKindResolver;
import apps.loader.RecommendedAppsLoader;
import apps.loader.ResultListener;
import app.infobadge.ContainerBadgeTracker;
import app.widget.binding.ViewListenerBinder;
import app.cookie.CookieRequestCallback;
import app.crop.CropViewModel;
import app.crop.CropWallpaperFragment;
import app.function.ValueConsumer;
import app.fenrevio.icons.ThrowableCallback;
import logging.ErrorLogger;
import oneshot.SingleUseValue;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import app.addeditview.support.ListEntry;
import ui.ToastUtils;
import launcher.update.LauncherUpdateChecker;
import launcher.update.LauncherUpdatePolicy;
import launcher.update.TaskHost;
import launcher.update.TimestampedCheckSource;

import com.quabevik.appwidget.view.EditorDetailArcHourView;
import com.quabevik.appwidget.view.EditorDetailBatteryArcGaugeView;
import com.quabevik.appwidget.view.EditorDetailColorView;
import com.quabevik.appwidget.view.EditorDetailShadowView;
import com.quabevik.appwidget.view.FocusableWidgetView;
import com.quabevik.appwidget.view.SeekBarSelectorView;
import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.AppDrawerPresenter;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.BriroZoDialog;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.PendingShortcutInstaller;
import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.app.fenrevio.FenreVioSession;
import com.quabevik.aqua.launcher.app.fenrevio.FenreVioHolder;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioLoadCallback;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorController;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorHolder;
import com.quabevik.aqua.launcher.app.loader.FolderItems;
import com.quabevik.aqua.launcher.app.loader.LoadSession;
import com.quabevik.aqua.launcher.app.loader.LoaderCallbacks;
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListPopupView;
import com.quabevik.aqua.launcher.app.otherlauncher.OtherLauncherListener;
import com.quabevik.aqua.launcher.app.view.PanelSettingView;
import com.quabevik.aqua.launcher.app.view.SortComparator;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.OrderedListAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsAndAppWidgetView;
import com.quabevik.aqua.launcher.app.view.appdrawer.FavoriteAppsView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.SingleImageThemeCreatorActivity;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.AppWidgetListAdapter;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.LocalWidgetListService;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.RunOnUISync;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

/**
 * One small adapter serves many listener interfaces; each method casts the held target to the one
 * type it expects, so pairing a target with the wrong callback throws ClassCastException when that
 * method runs. (Room's transaction step that the shrinker merged in here is Room's own and is left
 * to Room.)
 */
public final class c0_2 implements ViewListenerBinder.BindingHost, SeekBarSelectorView.ValueChangeListener, FocusableWidgetView.FocusChangeListener, ValueConsumer, ChildViewFactory.ButtonListener, ModelTreeUtil.OnTraverseListener, AllAppsManager.AllAppsCallback, PrefsHelper.OnPrefsChangeListener, RunOnUISync.ExecuteOnUIThreadRunnable, PanelSettingView.OnDisplayOptionChangeListener, AddFloatingAppPopupView.AdapterItemCallback, SingleOnSubscribe, FixedGridAdapterView.OnListItemClickListener, OrderedListAdapter.RemovalListener, AddFloatingAppPopupView.OnItemSelectedListener
{
    // selects which callback body the shared methods run
    public final int kind;
    /**
     * Each callback casts this to the one type it needs. onExecuteUIThread is the only method that
     * checks it for null, and it returns null in that case.
     */
    public final Object target;

    /**
     * Only accept, onValueChanged and onTravel read kind. A kind value that none of their cases
     * lists falls through to each method's default branch.
     */
    public c0_2(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public void onItemSelected(AbsItem absItem) {
        // The popup is hidden only after addFavoriteApp returns normally. Either rejection leaves
        // it open and shows a toast instead. The cast of absItem to ApplicationItem sits inside
        // the try, but it is not caught, so any other item type propagates a ClassCastException.
        FavoriteAppsView favoriteAppsView = (FavoriteAppsView) this.target;
        try {
            favoriteAppsView.addFavoriteApp((ApplicationItem) absItem);
            favoriteAppsView.addFavoriteAppPopup.hide();
        } catch (AllAppsAndAppWidgetView.FavoriteAppCallback.MaxCountReachedException unused) {
            ToastUtils.showToast(favoriteAppsView, R.string.toast_favorite_apps_too_much);
        } catch (AllAppsAndAppWidgetView.FavoriteAppCallback.AlreadyExistException unused2) {
            ToastUtils.showToast(favoriteAppsView, R.string.toast_favorite_apps_already_exist);
        }
    }

    @Override
    public void accept(Object obj) {
        // For example, a kind of 0 or 30 matches no case here and is treated as an AppWidget to
        // add to the adapter in the default branch.
        switch (this.kind) {
            case 7:
                ((BriroZoDialog) this.target).setIcon((Drawable) obj);
                return;
            case 12:
                AppKindResolver appKindResolver = (AppKindResolver) this.target;
                Collection collection = (Collection) obj;
                // A non-empty result is delivered with the resolver's app kind. An empty one is
                // reported through onError with a null throwable, so listeners see no results as
                // an error that carries no cause. With no callback set, both outcomes are dropped.
                if (!collection.isEmpty()) {
                    ResultListener resultListener = appKindResolver.getCallback();
                    if (resultListener != null) {
                        resultListener.onLoaded(appKindResolver.getAppKind(), collection);
                        return;
                    }
                    return;
                }
                ResultListener resultListener2 = appKindResolver.getCallback();
                if (resultListener2 != null) {
                    resultListener2.onError(null);
                    return;
                }
                return;
            case 13:
                RecommendedAppsLoader recommendedAppsLoader = (RecommendedAppsLoader) this.target;
                Throwable th2 = (Throwable) obj;
                // The throwable is logged before it is forwarded, so it is recorded even when no
                // callback is set.
                ErrorLogger.logError(th2);
                ResultListener resultListener3 = recommendedAppsLoader.getCallback();
                if (resultListener3 != null) {
                    resultListener3.onError(th2);
                    return;
                }
                return;
            case 14:
                CookieRequestCallback cookieRequestCallback = (CookieRequestCallback) this.target;
                // The request must be a TimestampedCheckSource, reached through a cast to
                // TaskHost. The policy is reloaded from the checker's context before
                // maybeShowPopup runs, so the popup decision uses the stored policy as it is now
                // rather than a copy cached earlier.
                cookieRequestCallback.optOut = false;
                TimestampedCheckSource timestampedCheckSource = (TimestampedCheckSource) ((TaskHost) cookieRequestCallback.request);
                LauncherUpdateChecker checker = timestampedCheckSource.checker;
                checker.policy = LauncherUpdatePolicy.load(checker.context);
                timestampedCheckSource.checker.maybeShowPopup(timestampedCheckSource.timeMillis);
                return;
            case 17:
                FenrevioLoadCallback fenrevioLoadCallback = (FenrevioLoadCallback) this.target;
                Throwable th3 = (Throwable) obj;
                // A null throwable means there is nothing to report and is silently ignored.
                if (th3 != null) {
                    ErrorLogger.logError(th3);
                    fenrevioLoadCallback.onError(th3);
                    return;
                }
                return;
            case 19:
                LoadSession loadSession = (LoadSession) this.target;
                FolderItems folderItems = (FolderItems) obj;
                // A null result is ignored. Otherwise the folder, its children and both progress
                // values are passed on unchanged to the session's loader callbacks.
                if (folderItems != null) {
                    LoaderCallbacks loaderCallbacks = loadSession.callbacks;
                    loaderCallbacks.onFolderItemsLoaded(folderItems.getFolder(), folderItems.getChildren(), folderItems.getProgress(), folderItems.getProgressMax());
                    return;
                }
                return;
            case 20:
                ThrowableCallback throwableCallback = (ThrowableCallback) this.target;
                Throwable th4 = (Throwable) obj;
                ((MyIconCopyrightListPopupView.CopyrightListCallback) throwableCallback).onError(th4);
                return;
            case 21:
                OtherLauncherListener otherLauncherListener = (OtherLauncherListener) this.target;
                List list2 = (List) obj;
                // Both paths skip loading once the controller has failed. An empty list triggers
                // load without touching otherLaunchers. A non-empty one is first stored as a
                // mutable copy, so later changes to that list do not reach the list passed in.
                if (list2.isEmpty()) {
                    BrineLorController brineLorController = ((BrineLorHolder) otherLauncherListener).controller;
                    if (!brineLorController.failed) {
                        BrineLorController.load(brineLorController);
                        return;
                    }
                    return;
                }
                List launchers = CollectionsKt.toMutableList(list2);
                BrineLorController brineLorController2 = ((BrineLorHolder) otherLauncherListener).controller;
                if (!brineLorController2.failed) {
                    brineLorController2.callback.otherLaunchers = launchers;
                    BrineLorController.load(brineLorController2);
                    return;
                }
                return;
            case 27:
                CropWallpaperFragment cropWallpaperFragment = (CropWallpaperFragment) this.target;
                Uri uri = (Uri) obj;
                // A null Uri leaves the dialog and back stack untouched. A Uri is posted to the
                // activity-scoped CropViewModel, wrapped in a SingleUseValue. The progress dialog
                // is then dismissed through the fragment's activity field even when getActivity
                // returns null, and the back stack is popped only if an activity and its fragment
                // manager exist.
                if (uri != null) {
                    FragmentActivity fragmentActivity = cropWallpaperFragment.getActivity();
                    if (fragmentActivity != null) {
                        CropViewModel cropViewModel = (CropViewModel) d0.getViewModel(fragmentActivity, CropViewModel.class);
                        cropViewModel.mutableUri.postValue(new SingleUseValue<>(uri));
                    }
                    SingleImageThemeCreatorActivity singleImageThemeCreatorActivity = cropWallpaperFragment.activity;
                    singleImageThemeCreatorActivity.dismissProcessDialog();
                    FragmentActivity fragmentActivity2 = cropWallpaperFragment.getActivity();
                    if (fragmentActivity2 != null) {
                        FragmentManager fragmentManager = fragmentActivity2.getSupportFragmentManager();
                        if (fragmentManager != null) {
                            fragmentManager.popBackStack();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 28:
                LocalWidgetListService localWidgetListService = (LocalWidgetListService) this.target;
                Throwable th5 = (Throwable) obj;
                // On a load failure the loading flag is cleared before the adapter is notified and
                // a refresh is requested, so the refreshed list is not still marked as loading.
                ErrorLogger.logWarning(th5);
                localWidgetListService.loading.set(false);
                localWidgetListService.adapter.notifyDataSetChanged();
                localWidgetListService.viewModel.requestRefresh();
                return;
            default:
                // The default branch covers every kind not listed above, adding each AppWidget it
                // receives to the adapter.
                AppWidgetListAdapter appWidgetListAdapter = (AppWidgetListAdapter) this.target;
                AppWidget appWidget = (AppWidget) obj;
                appWidgetListAdapter.addWidget(appWidget);
                return;
        }
    }


    public void onOptionChanged(AppSettingsState appSettingsState, PanelSettingView.DockOption dockOption) {
        FenreVioSession fenreVioDockController = ((FenreVioHolder) this.target).previewState;
        // Any option other than New keeps the primary dock views. For example, DockOption.New
        // makes this false, so secondDockViews are placed in the dock instead.
        boolean useDockViews = dockOption != PanelSettingView.DockOption.New;
        ViewGroup dockView = fenreVioDockController.workspaceView.getDockView();
        // The dock is cleared first, so switching options swaps the view sets instead of stacking
        // them.
        dockView.removeAllViews();
        for (View view : useDockViews ? fenreVioDockController.dockViews : fenreVioDockController.secondDockViews) {
            dockView.addView(view);
        }
        AppSettingsState displayOptions = fenreVioDockController.workspaceView.getDisplayOptions();
        displayOptions.copyFrom(appSettingsState);
        displayOptions.scheduleInitialPost();
        // The second workspace gets the options only when the preview is not dual-panel, while
        // currentDisplayOptions below always records them.
        if (!fenreVioDockController.dualPanel) {
            AppSettingsState secondDisplayOptions = fenreVioDockController.secondWorkspaceView.getDisplayOptions();
            secondDisplayOptions.copyFrom(appSettingsState);
            secondDisplayOptions.scheduleInitialPost();
        }
        fenreVioDockController.currentDisplayOptions.copyFrom(appSettingsState);
        if (fenreVioDockController.dualPanel) {
            // In dual-panel mode a row count of zero shows a wallpaper in the settings view: the
            // custom bitmap when one is set, otherwise the default wallpaper. Any other row count
            // clears it to null.
            if (appSettingsState.rowCount == 0) {
                Bitmap bitmap = fenreVioDockController.customWallpaper;
                if (bitmap == null) {
                    fenreVioDockController.panelSettingView.setWallpaperBitmap(fenreVioDockController.wallpaper);
                } else {
                    fenreVioDockController.panelSettingView.setWallpaperBitmap(bitmap);
                }
            } else {
                fenreVioDockController.panelSettingView.setWallpaperBitmap(null);
            }
        }
        // Deferred like FenreVioSession.applyDockState: the views take the new options on a later
        // pass of the UI loop.
        fenreVioDockController.panelSettingView.post(() -> {
            fenreVioDockController.workspaceView.dispatchConfigurationChanged(fenreVioDockController.workspaceView.getResources().getConfiguration());
            // Each desktop panel receives the main workspace's configuration, not one read from
            // its own resources.
            for (int i = 0; i < fenreVioDockController.desktopPanels.size(); i++) {
                fenreVioDockController.desktopPanels.get(i).dispatchConfigurationChanged(fenreVioDockController.workspaceView.getResources().getConfiguration());
            }
        });
    }

    @Override
    public void onItemClick(View view, int i2) {
        AddEditDialog addEditDialog = (AddEditDialog) this.target;
        // A tag holding an ItemCheckAdapter.ViewHolder redirects to that holder's icon view, whose
        // tag must carry the ApplicationItem. Clicks on anything else do nothing.
        View view2 = view.getTag() instanceof ItemCheckAdapter.ViewHolder ? ((ItemCheckAdapter.ViewHolder) view.getTag()).icon : view;
        if (view2.getTag() instanceof ApplicationItem) {
            ApplicationItem applicationItem = (ApplicationItem) view2.getTag();
            ShortcutItem shortcutItem = new ShortcutItem();
            shortcutItem.setApplicationData(applicationItem.getApplicationData());
            // Once the dialog has loaded, the new shortcut goes through a change dialog tracked in
            // subscriptions. Before that, it is handed straight to itemCallback, if one is set,
            // and the dialog is dismissed either way.
            if (addEditDialog.hasLoaded) {
                addEditDialog.subscriptions.addDialog(addEditDialog.createChangeDialog(shortcutItem.getTitle(), shortcutItem, new t_2(addEditDialog, shortcutItem, 8)));
            } else {
                AddEditDialog.ItemCallback itemCallback = addEditDialog.itemCallback;
                if (itemCallback != null) {
                    itemCallback.onItemChosen(shortcutItem);
                }
                addEditDialog.dismiss();
            }
        }
    }

    @Override
    public void onValueChanged(SeekBarSelectorView seekBarSelectorView, int i2, int i3, int i4) {
        // Only the first int is applied. Kinds 2 and 3 find out which of three selectors changed
        // by equals, and ignore any other selector. Kind 4 and every other kind apply the value
        // from any selector, as color opacity and shadow radius respectively.
        switch (this.kind) {
            case 2:
                EditorDetailArcHourView editorDetailArcHourView = (EditorDetailArcHourView) this.target;
                if (seekBarSelectorView.equals(editorDetailArcHourView.opacitySelector)) {
                    editorDetailArcHourView.setOpacity(i2);
                    return;
                } else if (seekBarSelectorView.equals(editorDetailArcHourView.radiusSelector)) {
                    editorDetailArcHourView.applyRadius(i2);
                    return;
                } else {
                    if (seekBarSelectorView.equals(editorDetailArcHourView.borderSelector)) {
                        editorDetailArcHourView.applyBorder(i2);
                        return;
                    }
                    return;
                }
            case 3:
                EditorDetailBatteryArcGaugeView editorDetailBatteryArcGaugeView = (EditorDetailBatteryArcGaugeView) this.target;
                if (seekBarSelectorView.equals(editorDetailBatteryArcGaugeView.opacitySelector)) {
                    editorDetailBatteryArcGaugeView.setOpacity(i2);
                    return;
                } else if (seekBarSelectorView.equals(editorDetailBatteryArcGaugeView.radiusSelector)) {
                    editorDetailBatteryArcGaugeView.setRadius(i2);
                    return;
                } else {
                    if (seekBarSelectorView.equals(editorDetailBatteryArcGaugeView.borderSelector)) {
                        editorDetailBatteryArcGaugeView.setBorder(i2);
                        return;
                    }
                    return;
                }
            case 4:
                EditorDetailColorView editorDetailColorView = (EditorDetailColorView) this.target;
                editorDetailColorView.setOpacity(i2);
                return;
            default:
                EditorDetailShadowView editorDetailShadowView = (EditorDetailShadowView) this.target;
                editorDetailShadowView.setShadowRadius(i2);
                return;
        }
    }

    @Override
    public void onButtonClick(View view, boolean isOkButton) {
        AppDrawerPresenter appDrawerPresenter = (AppDrawerPresenter) this.target;
        // Only a button other than OK finishes the pending add.
        if (!isOkButton) {
            appDrawerPresenter.finishPendingAdd(true);
        }
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        // Runs on whatever thread subscribes. It delays, matches each saved entry against the
        // label, appends matches to removedEntries, sorts them and emits the list size. Checking
        // disposal after the delay, inside the loop and before emitting means a disposed
        // subscription stops early and never emits.
        OrderedListAdapter.RemovalSession removalSession = (OrderedListAdapter.RemovalSession) this.target;
        try {
            // An interrupt only ends the 100 ms delay early. It is logged, and the work continues.
            Thread.sleep(100L);
        } catch (InterruptedException e2) {
            ErrorLogger.logDebug(e2);
        }
        if (emitter.isDisposed()) {
            return;
        }
        // The label is lowercased in the default locale and trimmed before normalizing. Titles
        // below are lowercased but not trimmed.
        String normalizeQuery = OrderedListAdapter.normalizeQuery(removalSession.outer, removalSession.label.toLowerCase(Locale.getDefault()).trim());
        List<String> packageNames = removalSession.resourceLoader.getPairedApps(normalizeQuery);
        Iterator it = removalSession.savedItems.iterator();
        while (it.hasNext()) {
            ListEntry listEntry = (ListEntry) it.next();
            if (emitter.isDisposed()) {
                break;
            }
            Object value = listEntry.value;
            if (value instanceof ApplicationItem) {
                // An application entry whose package appears in the paired list is kept with that
                // list position as its index and skips title matching. When the package is absent,
                // the RemovedEntry built here is discarded and the entry falls through to the
                // title test.
                int indexOf = packageNames.indexOf(((ApplicationItem) value).getComponentName().getPackageName());
                OrderedListAdapter.RemovalSession.RemovedEntry removedEntry = removalSession.new RemovedEntry(listEntry, indexOf);
                if (indexOf != -1) {
                    removalSession.removedEntries.add(removedEntry);
                    continue;
                }
            }
            String str = listEntry.title;
            // Only enabled entries with a non-null title are compared against the query.
            if (str != null && listEntry.enabled) {
                String normalizeQuery2 = OrderedListAdapter.normalizeQuery(removalSession.outer, str.toLowerCase(Locale.getDefault()));
                // position of the query in the title: -1 for an empty or equal query, -2 when not found
                int matchIndex;
                found:
                {
                    // A null query or a title equal to the query gives -1 without scanning. A
                    // query longer than the title skips the scan and ends at -2.
                    if (normalizeQuery != null && !normalizeQuery2.equals(normalizeQuery)) {
                        if (normalizeQuery2.length() >= normalizeQuery.length()) {
                            int length = normalizeQuery2.length();
                            scan:
                            for (matchIndex = 0; matchIndex < length; matchIndex++) {
                                int length2 = normalizeQuery.length();
                                boolean z = true;
                                for (int i3 = 0; i3 < length2; i3++) {
                                    int i4 = matchIndex + i3;
                                    if (i4 >= length) {
                                        break scan;
                                    }
                                    char charAt = normalizeQuery2.charAt(i4);
                                    char charAt2 = normalizeQuery.charAt(i3);
                                    // a Hangul initial consonant in the query matches a syllable starting with it
                                    if (charAt2 >= 12593 && charAt2 <= 12622 && (charAt < 12593 || charAt > 12622)) {
                                        // This arithmetic maps the title character to an index
                                        // into CONSONANTS. For example, 45208 gives (45208 -
                                        // 44032) / 588 = 2, so CONSONANTS[2] is compared instead.
                                        // 'a' (97) gives -74, which fails the bounds check, so the
                                        // character is compared unchanged.
                                        int i5 = (charAt - 44032) / 588;
                                        char[] cArr = OrderedListAdapter.CONSONANTS;
                                        if (i5 >= 0 && i5 < cArr.length) {
                                            charAt = cArr[i5];
                                        }
                                    }
                                    if (charAt != charAt2) {
                                        z = false;
                                        break;
                                    }
                                }
                                if (z) {
                                    break found;
                                }
                            }
                        }
                        // Reached when no start position matched or the query is longer than the
                        // title.
                        matchIndex = -2;
                    } else {
                        matchIndex = -1;
                    }
                }
                // Entries at -1 or at a real position are kept, and -2 drops the entry.
                if (matchIndex >= -1) {
                    removalSession.removedEntries.add(removalSession.new RemovedEntry(listEntry, matchIndex));
                }
            }
        }
        if (emitter.isDisposed()) {
            return;
        }
        // The accumulated entries are ordered with SortComparator.BY_INDEX, and the emitted value
        // is how many entries removedEntries holds after this pass.
        Collections.sort(removalSession.removedEntries, SortComparator.BY_INDEX);
        emitter.onSuccess(Integer.valueOf(removalSession.removedEntries.size()));
    }

    @Override
    public Object onExecuteUIThread() {
        View view = (View) this.target;
        // Returns null for a missing view or one with zero width or height, so callers must handle
        // null. Only a view with a positive size is drawn into a bitmap.
        return view != null && view.getWidth() > 0 && view.getHeight() > 0 ? ViewUtils.drawViewToBitmap(view) : null;
    }

    @Override
    public void onPrefsChange(Context context, PrefsHelper.Key key) {
        AppSettingsState appSettingsState = (AppSettingsState) this.target;
        if (context == null || key == null) {
            return;
        }
        // The value is read and cast to Boolean before the key is compared, so every key reaching
        // this listener must hold a Boolean, even one that matches no branch.
        Object value = key.getValue(context);
        boolean booleanValue = ((Boolean) value).booleanValue();
        // Keys are compared by identity with the LauncherPrefsKeys constants, and each match sets
        // exactly one field of the state. A key that matches none returns early, so scheduleNotify
        // runs only after a change.
        if (key == LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_STATUSBAR) {
            appSettingsState.setShowIcons(booleanValue);
        } else if (key == LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_INDICATOR) {
            appSettingsState.setShowLabels(booleanValue);
        } else if (key == LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_DOCK) {
            appSettingsState.setAutoRotate(booleanValue);
        } else if (key == LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LABEL) {
            appSettingsState.setFullscreen(booleanValue);
        } else if (key == LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_CYCLE) {
            appSettingsState.setCompactMode(booleanValue);
        } else if (key == LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LABEL_SHADOW) {
            appSettingsState.lockLayout = booleanValue;
        } else {
            return;
        }
        appSettingsState.scheduleNotify();
    }

    @Override
    public void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        switch (this.kind) {
            case 9:
                PendingShortcutInstaller pendingShortcutInstaller = (PendingShortcutInstaller) this.target;
                // Each shortcut whose intent matches gets its own new QrReaderFilter added, so a
                // tree with two matching shortcuts adds two filters. Non-shortcut items are
                // skipped.
                if (absItem instanceof ShortcutItem) {
                    Intent intent = ((ShortcutItem) absItem).getIntent();
                    PendingShortcutInstaller.QrReaderFilter qrReaderFilter = pendingShortcutInstaller.new QrReaderFilter();
                    if (qrReaderFilter.matches(intent)) {
                        pendingShortcutInstaller.getFilters().add(qrReaderFilter);
                        return;
                    }
                    return;
                }
                return;
            default:
                ContainerBadgeTracker containerBadgeTracker = (ContainerBadgeTracker) this.target;
                // Only badge items that are not themselves containers are reported, tagged with
                // the container type derived from the item.
                if (!(absItem instanceof BadgeItem) || (absItem instanceof ItemContainer)) {
                    return;
                }
                containerBadgeTracker.onItemUpdated(ContainerType.getItemContainerType(absItem), absItem);
                return;
        }
    }
}
