/*
 * Runs one of many small deferred UI and data actions, picking it by id and applying it to an
 * untyped target object. A caller builds an instance with a target and an id and gives it to
 * something that runs Runnables later, such as View.post, which case 15 itself uses to queue a new
 * instance with id 16. Each case casts target to the type its id expects and then makes one or a
 * few calls on it. The pairing of id and target type is therefore the contract callers must keep.
 * Both fields are final, so an instance carries no state that changes between runs.
 */
package androidx.room;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.quabevik.appwidget.BackgroundTask;
import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.appwidget.TaggedRunnable;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.BackgroundFadeEndListener;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.InstallShortcutReceiver;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.PanelSelectionController;
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetProviderInfoCache;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus;
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioMerger;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorWizardController;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorFenrevioView;
import com.quabevik.aqua.launcher.app.view.DockPanelBgView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsAndAppWidgetView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsRecyclerView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerRootView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerViewModel;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppSearchPanel;
import com.quabevik.aqua.launcher.app.view.appdrawer.FavoriteAppsView;
import com.quabevik.aqua.launcher.app.view.appdrawer.SortBy;
import com.quabevik.aqua.launcher.app.wallpaper.PromotionFenrevioEffectView;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleCache;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.dao.InstallShortcutDataDao;
import com.quabevik.aqua.launcher.view.FenreVioApplyView;
import com.quabevik.common.util.ThreadPoolManager;
import com.quabevik.common.util.TimberLog;

import app.effect.FileUtils2;
import app.fenrevio.PhotoCache;
import app.fenrevio.UserPhotoUpdater;
import app.util.LauncherUtils;
import analytics.AppChangeTracker;
import kotlin.jvm.functions.Function0;
import logging.ErrorLogger;
import jp.co.weltalin.android.saloon.ui.SearchAdapter;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.weltalin.android.ult.UltConst;

/**
 * Runs one of several small deferred actions on {@code target}, chosen by the {@code id}. (Room's
 * invalidation-tracker and query-interceptor steps (0 to 2) are Room's own; ids 11 and 21, which
 * nothing posts and whose classes exist nowhere, are left out.)
 */
public final class p_2 implements Runnable {
    /**
     * Selects the case in run(). Ids not listed fall to the default case, which casts target to
     * View.
     */
    public final int id;
    /**
     * The target of the action. Its required type depends on id, and a mismatch throws
     * ClassCastException when run() reaches the cast.
     */
    public final Object target;

    /**
     * Stores both values without checking them, so a wrong pairing of id and target only shows up
     * when run() reaches its cast.
     */
    public p_2(Object obj, int i) {
        id = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every case ends in a return, so exactly one action runs per call and no case falls
        // through into the next.
        int i = id;
        // Only case 17 assigns this, to the workspace background, and the null start lets its
        // instanceof test fail quietly when there is no workspace view.
        Drawable drawable = null;
        switch (i) {
            case 3:
                String str = (String) this.target;
                InstallShortcutDataDao installShortcutDataDao = LauncherApplication.getInstance2().getInstallShortcutDataDao();
                // The existence check runs outside the lock and only the delete runs inside it,
                // holding the InstallShortcutReceiver class monitor. Other code locking that class
                // is kept out during the delete, and an absent key returns without taking the
                // lock.
                if (installShortcutDataDao.isExist(str)) {
                    synchronized (InstallShortcutReceiver.class) {
                        installShortcutDataDao.delete(str);
                    }
                    return;
                }
                return;
            case 4:
                PanelSelectionController panelSelectionController = (PanelSelectionController) this.target;
                // Redraws the desktop view and then the dock background. The dock_bg lookup is
                // cast and called directly, so a layout without that view throws
                // NullPointerException.
                panelSelectionController.workspace.getDesktopView().invalidate();
                ((DockPanelBgView) panelSelectionController.workspace.findViewById(R.id.dock_bg)).invalidate();
                return;
            case 5:
                AppWidgetProviderInfoCache appWidgetProviderInfoCache = (AppWidgetProviderInfoCache) this.target;
                // A null cache fails here with NullPointerException instead of being handed to
                // TaggedRunnable, and the real work then moves off the calling thread onto the
                // general executor.
                Objects.requireNonNull(appWidgetProviderInfoCache);
                ThreadPoolManager.getGeneralExecutor().execute(new TaggedRunnable(appWidgetProviderInfoCache, 2));
                return;
            case 6:
                LauncherAppWidgetHost launcherAppWidgetHost = (LauncherAppWidgetHost) this.target;
                Objects.requireNonNull(launcherAppWidgetHost);
                // Any Throwable from startListening, errors included, is reported and swallowed,
                // so a failure does not propagate out of run() to the thread or looper that ran
                // it.
                try {
                    TimberLog.d("LauncherAppWidgetHost", "do delayed startListening");
                    launcherAppWidgetHost.startListening();
                    return;
                } catch (Throwable throwable) {
                    ErrorLogger.report(throwable);
                    return;
                }
            case 7:
                Context context = ((FenrevioMerger) this.target).workspaceView.getContext();
                // Relaunches LauncherActivity from the context of the merger's workspace view,
                // with the boolean extra "replacing_failure" set to true.
                Intent intent = new Intent(context, LauncherActivity.class);
                intent.putExtra("replacing_failure", true);
                // FLAG_ACTIVITY_CLEAR_TOP plus FLAG_ACTIVITY_CLEAR_TASK: the relaunch replaces the
                // existing task instead of stacking on it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                LauncherUtils.startActivity(context, intent, true, null);
                return;
            case 8:
                BrineLorFenrevioView fenrevioView = (BrineLorFenrevioView) this.target;
                // The cast lets a null target through, so this Kotlin check is what throws
                // NullPointerException naming "this$0". The same pattern guards cases 13, 14, 15,
                // 17, 19, 20 and the default case.
                Intrinsics.checkNotNullParameter(fenrevioView, "this$0");
                // Sets the top shadow to full opacity, alpha 1.0.
                fenrevioView.findViewById(R.id.top_shadow).setAlpha(1.0f);
                return;
            case 9:
                ((BrineLorWizardController) this.target).notifyReady();
                return;
            case 10:
                Object cacheObject = this.target;
                // A valid cache returns with nothing done. For an invalid one, stale is set under
                // the cache's own monitor and listeners get 100 before the refresh starts.
                if (!((PhotoCache) cacheObject).isValid()) {
                    synchronized ((PhotoCache) cacheObject) {
                        ((PhotoCache) cacheObject).stale = true;
                    }
                    ((PhotoCache) cacheObject).notifyListeners(100);
                    UserPhotoUpdater photoUpdater = new UserPhotoUpdater((PhotoCache) cacheObject, 0);
                    // The updater runs on RxJava's io scheduler and its outcome is delivered on
                    // the Android main thread. Per Completable.subscribe(Action, Consumer), the
                    // BackgroundTask runs on completion and the CallbackDispatcher receives any
                    // error.
                    new io.reactivex.internal.operators.completable.CompletableFromAction(photoUpdater).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new BackgroundTask((PhotoCache) cacheObject, 7), new CallbackDispatcher((PhotoCache) cacheObject, 22));
                    return;
                }
                return;
            case 12:
                // The dialog's iconCache field holds an AppChangeTracker, which records a FOLDER
                // event labelled "folder".
                AppChangeTracker appChangeTracker = ((AddEditDialog) this.target).iconCache;
                Objects.requireNonNull(appChangeTracker);
                appChangeTracker.trackEvent(UltConst.EventName.FOLDER, "folder");
                return;
            case 13:
                AllAppsNewView allAppsNewView = (AllAppsNewView) this.target;
                Intrinsics.checkNotNullParameter(allAppsNewView, "this$0");
                AppDrawerViewModel appDrawerViewModel = allAppsNewView.viewModel;
                // With no view model attached yet, the call is skipped. Otherwise the search bar
                // switches to SEARCH.
                if (appDrawerViewModel != null) {
                    appDrawerViewModel.setSearchBarStatus(SearchBarViewStatus.SEARCH);
                    return;
                }
                return;
            case 14:
                Function0 action = (Function0) this.target;
                // Calls the Kotlin function held as target and discards whatever it returns.
                Intrinsics.checkNotNullParameter(action, "$applyActionHide");
                action.invoke();
                return;
            case 15:
                AppDrawerRootView appDrawerRootView = (AppDrawerRootView) this.target;
                Intrinsics.checkNotNullParameter(appDrawerRootView, "this$0");
                // The refresh runs only while the initialized flag is set. The flag is cleared
                // afterwards on both paths, so a second run without setting it again only clears
                // it once more.
                if (appDrawerRootView.isInitialized()) {
                    FrameLayout frameLayout = appDrawerRootView.getFavoriteAppsView();
                    if (frameLayout != null) {
                        // Case 16 runs this later through the frame layout's message queue rather
                        // than inline. It casts the layout to FavoriteAppsView, so
                        // getFavoriteAppsView must return that type or the later run throws
                        // ClassCastException.
                        frameLayout.post(new p_2(frameLayout, 16));
                    }
                    AllAppsRecyclerView allAppsRecyclerView = appDrawerRootView.getAllAppsRecyclerView();
                    if (allAppsRecyclerView != null) {
                        SortBy.Companion sortByCompanion = SortBy.Companion;
                        Context viewContext = allAppsRecyclerView.getContext();
                        Intrinsics.checkNotNullExpressionValue(viewContext, "context");
                        // Frequency sorting only marks loading complete. Any other sort order
                        // recomputes the top launched apps.
                        if (sortByCompanion.getCurrentSortBy(viewContext) == SortBy.BY_APP_FREQUENCY) {
                            AppDrawerViewModel recyclerViewModel = allAppsRecyclerView.getViewModel();
                            if (recyclerViewModel != null) {
                                recyclerViewModel.markLoadComplete();
                            }
                        } else {
                            AppDrawerViewModel recyclerViewModel = allAppsRecyclerView.getViewModel();
                            if (recyclerViewModel != null) {
                                recyclerViewModel.updateTopLaunchedApps();
                            }
                        }
                    }
                    // Reused for both search panels; refreshTopApps is called once for each that
                    // is present.
                    AppSearchPanel appSearchPanel = null;
                    AllAppsAndAppWidgetView allAppsAndAppWidgetView = appDrawerRootView.getAllAppsAndWidgetView();
                    if (allAppsAndAppWidgetView != null) {
                        appSearchPanel = allAppsAndAppWidgetView.getAppSearchPanel();
                        if (appSearchPanel != null) {
                            appSearchPanel.refreshTopApps();
                        }
                    }
                    AllAppsNewView drawerAllAppsView = appDrawerRootView.getAllAppsNewView();
                    if (drawerAllAppsView != null && (appSearchPanel = drawerAllAppsView.appSearchPanel) != null) {
                        appSearchPanel.refreshTopApps();
                    }
                }
                appDrawerRootView.setInitialized(false);
                return;
            case 16:
                FavoriteAppsView favoriteAppsView = (FavoriteAppsView) this.target;
                // A hidden view leaves pendingRefresh untouched, so the request waits for a run
                // while it is shown. A shown view reloads only if a refresh is pending, then
                // clears the flag either way.
                if (favoriteAppsView.isShown()) {
                    if (favoriteAppsView.pendingRefresh) {
                        favoriteAppsView.reloadSuggestions();
                    }
                    favoriteAppsView.pendingRefresh = false;
                    return;
                }
                return;
            case 17:
                HomeActivity homeActivity = (HomeActivity) this.target;
                Intrinsics.checkNotNullParameter(homeActivity, "$it");
                WorkspaceView workspaceView = homeActivity.workspaceView;
                AppSettingsState displayOptions = workspaceView != null ? workspaceView.getDisplayOptions() : null;
                // Only a workspace whose options give exactly one row fades the panel background
                // in. A row count of 2, or missing workspace or options, returns without doing
                // anything.
                boolean singleRow = displayOptions != null && displayOptions.rowCount == 1;
                if (singleRow) {
                    View panelBg = homeActivity.getMultiPanelBgView();
                    // Each getMultiPanelBgView result is checked in the Kotlin lateinit style, and
                    // null throws UninitializedPropertyAccessException naming multiPanelBgView.
                    // The following throw null is unreachable because that helper always throws.
                    if (panelBg == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("multiPanelBgView");
                        throw null;
                    }
                    ViewPropertyAnimator runningAnimator = panelBg.animate();
                    if (runningAnimator != null) {
                        // Cancelling any running animation first keeps an earlier animation from
                        // overwriting the alpha reset below.
                        runningAnimator.cancel();
                    }
                    View visiblePanelBg = homeActivity.getMultiPanelBgView();
                    if (visiblePanelBg == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("multiPanelBgView");
                        throw null;
                    }
                    visiblePanelBg.setVisibility(View.VISIBLE);
                    View transparentPanelBg = homeActivity.getMultiPanelBgView();
                    if (transparentPanelBg == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("multiPanelBgView");
                        throw null;
                    }
                    // Starting visible at alpha 0 and animating to 1 gives a fade-in.
                    // BackgroundFadeEndListener receives the activity so it can react when the
                    // fade ends.
                    transparentPanelBg.setAlpha(0.0f);
                    View fadingPanelBg = homeActivity.getMultiPanelBgView();
                    if (fadingPanelBg == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("multiPanelBgView");
                        throw null;
                    }
                    ViewPropertyAnimator animate = fadingPanelBg.animate();
                    if (animate != null) {
                        ViewPropertyAnimator alpha = animate.alpha(1.0f);
                        if (alpha != null) {
                            ViewPropertyAnimator listener = alpha.setListener(new BackgroundFadeEndListener(homeActivity));
                            if (listener != null) {
                                listener.start();
                            }
                        }
                    }
                    FrameLayout workspaceLayout = homeActivity.workspaceView;
                    if (workspaceLayout != null) {
                        drawable = workspaceLayout.getBackground();
                    }
                    // The workspace background runs its transition in reverse over 250 ms, but
                    // only when it is a TransitionDrawable. Any other background, or none, is left
                    // alone.
                    if (drawable instanceof TransitionDrawable) {
                        ((TransitionDrawable) drawable).reverseTransition(250);
                        return;
                    }
                    return;
                }
                return;
            case 18:
                // The target must actually be a PromotionFenrevioEffectView even though it is only
                // used as a View; invalidating it schedules a redraw.
                View effectView = (PromotionFenrevioEffectView) this.target;
                effectView.invalidate();
                return;
            case 19:
                FenreVioApplyView fenreVioApplyView = (FenreVioApplyView) this.target;
                Intrinsics.checkNotNullParameter(fenreVioApplyView, "this$0");
                // Starts the view's append animation.
                fenreVioApplyView.playAppendAnimation();
                return;
            case 20:
                SearchAdapter.SearchItemViewHolder searchItemViewHolder = (SearchAdapter.SearchItemViewHolder) this.target;
                Intrinsics.checkNotNullParameter(searchItemViewHolder, "this$0");
                // Makes the row's delete button visible.
                searchItemViewHolder.getDeleteButton().setVisibility(View.VISIBLE);
                return;
            default:
                // Every id without its own case lands here, so the target must be a View, which is
                // re-enabled.
                View targetView = (View) this.target;
                Intrinsics.checkNotNullParameter(targetView, "$view");
                targetView.setEnabled(true);
                return;
        }
    }
}
