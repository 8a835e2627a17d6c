/*
 * Routes LiveData updates to one of eleven handlers, chosen by the kind passed at construction, so
 * one Observer class can serve many screens. Each instance pairs a kind with a target object.
 * onChanged casts both the target and the emitted value to the types that kind expects, then calls
 * into the target's fields and methods. Event handlers act only when the wrapped value yields
 * something, while the load-status handlers schedule progress and refresh work on drawer views.
 * Kinds 0 to 9 are explicit cases and every other value falls through to the widget chooser.
 */
package com.quabevik.aqua.launcher.app;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus;
import com.quabevik.aqua.launcher.app.iconedit.IconDownloadedFragment;
import com.quabevik.aqua.launcher.app.iconedit.IconListFragment;
import com.quabevik.aqua.launcher.app.iconedit.LocalItemGalleryFragment;
import com.quabevik.aqua.launcher.app.brinelor.ClearableView;
import com.quabevik.aqua.launcher.app.brinelor.FenrevioEntry;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorFenrevioView;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorUtils;
import com.quabevik.aqua.launcher.app.view.ActionBarView2;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsAndAppWidgetView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsRecyclerView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerSearchAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerViewModel;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppSearchPanel;
import com.quabevik.aqua.launcher.app.view.appdrawer.SearchPanelItemListener;
import com.quabevik.aqua.launcher.app.view.appdrawer.VisibilityListAppRecyclerView;
import com.quabevik.aqua.launcher.app.view.appdrawer.view.CustomPageIndicatorView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.PrefsHelper;

import app.error.ErrorProcessParameter;
import app.brinelor.FenrevioInstallViewModel;
import oneshot.SingleUseValue;
import setting.DefaultSettingFragment;
import ui.ToastUtils;
import app.quasalio.UltTracker;
import app.widget.chooser.AppWidgetChooserFragment;

import java.util.List;
import java.util.Objects;

public final class LiveDataObserver2 implements androidx.lifecycle.Observer {
    // Selects which observer this instance acts as.
    public final int kind;
    /**
     * The object whose members the chosen handler uses. Its runtime type must match what that
     * kind's case casts to, or onChanged throws ClassCastException.
     */
    public final Object target;

    /**
     * The target comes first and the kind second. Nothing is checked here, so a wrong pairing only
     * fails on the first emitted value.
     */
    public LiveDataObserver2(Object obj, int i10) {
        this.kind = i10;
        this.target = obj;
    }

    @Override
    public final void onChanged(Object obj) {
        int i10 = this.kind;
        // i11 holds 0, the View.VISIBLE value used by kind 9. z becomes true in kind 9 when the
        // list must be hidden.
        int i11 = 0;
        boolean z = false;
        switch (i10) {
            case 0:
                HomeActivity homeActivity = (HomeActivity) this.target;
                SingleUseValue singleUseValue = (SingleUseValue) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(singleUseValue, "unitEvent");
                // Acts only when take() returns a value. A null result leaves the activity
                // untouched.
                if (singleUseValue.take() != null) {
                    homeActivity.updateEditMode(false);
                    homeActivity.showEditorFooter(true);
                    return;
                }
                return;
            case 1:
                ((IconDownloadedFragment) this.target).handleLoadResult((SingleUseValue) obj);
                return;
            case 2:
                IconListFragment.handleLoadResult((IconListFragment) this.target, (SingleUseValue) obj);
                return;
            case 3:
                ((LocalItemGalleryFragment) this.target).onLoadResult((SingleUseValue) obj);
                return;
            case 4:
                BrineLorActivity brineLorActivity = (BrineLorActivity) this.target;
                SingleUseValue singleUseValue2 = (SingleUseValue) obj;
                PrefsHelper.BoolKey booleanKey = BrineLorActivity.SKIP_INSTALL_WIZARD_PREF;
                Objects.requireNonNull(brineLorActivity);
                // A pending fenrevio takes priority. The error callback is only examined when no
                // fenrevio is pending.
                if (((kotlin.Unit) singleUseValue2.take()) != null) {
                    FenrevioEntry fenrevioEntry = brineLorActivity.pendingFenrevio;
                    if (fenrevioEntry != null) {
                        ClearableView clearableView = brineLorActivity.wizardView;
                        // The fenrevio is selected only when the current wizard view is the
                        // fenrevio view. Otherwise the event is dropped without effect. The id is
                        // passed as its decimal string.
                        if (clearableView instanceof BrineLorFenrevioView) {
                            BrineLorFenrevioView brineLorFenrevioView = (BrineLorFenrevioView) clearableView;
                            Objects.requireNonNull(brineLorFenrevioView);
                            brineLorFenrevioView.selectFenrevio(fenrevioEntry, String.valueOf(fenrevioEntry.id), 0);
                        }
                    } else {
                        // With no pending fenrevio, the pending error callback drives two
                        // independent checks: first whether to log and show a connection-failure
                        // toast, then whether to jump ahead in the wizard.
                        ErrorProcessParameter errorProcessParameter = brineLorActivity.pendingCallback;
                        if (errorProcessParameter != null) {
                            // The toast is anchored on wizardStack, so it is skipped when that
                            // view is null even if showToast is set.
                            if (errorProcessParameter.getShowToast() && brineLorActivity.wizardStack != null) {
                                UltTracker.logSurvey(brineLorActivity, "snackbar_tutorial_skip");
                                ToastUtils.show(brineLorActivity.wizardStack, R.string.message_toast_failure_connection);
                            }
                        }
                        ErrorProcessParameter errorProcessParameter2 = brineLorActivity.pendingCallback;
                        if (errorProcessParameter2 != null) {
                            // On this path the install step is set to 2, the wizard view is
                            // removed and the default-setting fragment replaces the content in
                            // wizardStack. pendingCallback is cleared only here, so on other paths
                            // it stays set and is examined again on the next event.
                            if (errorProcessParameter2.getCheckFirstStep()) {
                                new androidx.lifecycle.ViewModelProvider(brineLorActivity).get(FenrevioInstallViewModel.class).updateStep(2);
                                brineLorActivity.removeWizardView();
                                BrineLorUtils.Companion.replaceFragment(brineLorActivity, DefaultSettingFragment.newInstance(DefaultSettingFragment.TAG, brineLorActivity), true, brineLorActivity.wizardStack);
                                brineLorActivity.pendingCallback = null;
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 5:
                AllAppsAndAppWidgetView allAppsAndAppWidgetView = (AllAppsAndAppWidgetView) this.target;
                Integer num = (Integer) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(allAppsAndAppWidgetView, "this$0");
                CustomPageIndicatorView customPageIndicatorView = allAppsAndAppWidgetView.pageIndicator;
                // The indicator is optional. When it is null the page count is dropped, but
                // reportCurrentPage still runs.
                if (customPageIndicatorView != null) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(num, "pageCount");
                    customPageIndicatorView.setPageCount(num.intValue());
                }
                allAppsAndAppWidgetView.reportCurrentPage();
                return;
            case 6:
                AllAppsNewView allAppsNewView = (AllAppsNewView) this.target;
                AppDrawerViewModel.LoadStatus loadStatus = (AppDrawerViewModel.LoadStatus) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(allAppsNewView, "this$0");
                // A null status is ignored. Otherwise each state updates a different part of the
                // drawer.
                if (loadStatus != null) {
                    AppDrawerViewModel.LoadStatus.State state = loadStatus.getState();
                    switch (state) {
                        // START shows the spinner and hides the list with INVISIBLE, which keeps
                        // its layout space. It then posts viewChangeListener to run once the
                        // current message has finished.
                        case START:
                            ProgressBar progressBar = allAppsNewView.progressBar;
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            ViewGroup viewGroup = allAppsNewView.allAppsView;
                            if (viewGroup != null) {
                                viewGroup.setVisibility(View.INVISIBLE);
                            }
                            allAppsNewView.postDelayed(allAppsNewView.viewChangeListener, 0);
                            break;
                        case LOADING:
                            // LOADING only records progress, e.g. 12 of 40 apps loaded gives
                            // activeIndex 12 and lastPosition 40.
                            allAppsNewView.activeIndex = loadStatus.getLoaded();
                            allAppsNewView.lastPosition = loadStatus.getTotal();
                            break;
                        case COMPLETE:
                            // COMPLETE cancels a viewChangeListener that has not run yet, then
                            // schedules refreshRunnable after ANIMATION_DURATION_MS.
                            allAppsNewView.removeCallbacks(allAppsNewView.viewChangeListener);
                            allAppsNewView.postDelayed(allAppsNewView.refreshRunnable, AllAppsNewView.ANIMATION_DURATION_MS);
                            break;
                        default:
                            break;
                    }
                }
                return;
            case 7:
                AllAppsRecyclerView allAppsRecyclerView = (AllAppsRecyclerView) this.target;
                AppDrawerViewModel.LoadStatus loadStatus2 = (AppDrawerViewModel.LoadStatus) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(allAppsRecyclerView, "this$0");
                // Only a COMPLETE status triggers work here; START and LOADING are ignored.
                if (loadStatus2 != null && loadStatus2.getState() == AppDrawerViewModel.LoadStatus.State.COMPLETE) {
                    // getViewModel() is read again before each step, and each step is skipped on
                    // its own when it returns null.
                    AppDrawerViewModel appDrawerViewModel = allAppsRecyclerView.getViewModel();
                    // When a reload is flagged, the sorted list is posted to the items LiveData.
                    // postValue delivers it on the main thread later rather than at once.
                    if (appDrawerViewModel != null && appDrawerViewModel.getNeedsReload()) {
                        appDrawerViewModel.getItems().postValue(appDrawerViewModel.getSortedItems(false));
                    }
                    AppDrawerViewModel appDrawerViewModel2 = allAppsRecyclerView.getViewModel();
                    if (appDrawerViewModel2 != null) {
                        appDrawerViewModel2.updateTopLaunchedApps();
                    }
                    AppDrawerViewModel appDrawerViewModel3 = allAppsRecyclerView.getViewModel();
                    if (appDrawerViewModel3 != null) {
                        appDrawerViewModel3.updateSortedApps();
                        return;
                    }
                    return;
                }
                return;
            case 8:
                AppSearchPanel appSearchPanel = (AppSearchPanel) this.target;
                List list = (List) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appSearchPanel, "this$0");
                RecyclerView recyclerView = appSearchPanel.searchResultList;
                Editable editable = null;
                RecyclerView.Adapter adapter2 = recyclerView != null ? recyclerView.getAdapter() : null;
                // The adapter is used only if it is an AppDrawerSearchAdapter. Any other adapter,
                // or none, leaves the results untouched.
                AppDrawerSearchAdapter appDrawerSearchAdapter = adapter2 instanceof AppDrawerSearchAdapter ? (AppDrawerSearchAdapter) adapter2 : null;
                if (appDrawerSearchAdapter != null) {
                    // A null list keeps the previous items and long-click listener.
                    if (list != null) {
                        appDrawerSearchAdapter.setItems(list);
                        appDrawerSearchAdapter.setLongClickListener(new SearchPanelItemListener(appSearchPanel));
                    }
                }
                EditText editText = appSearchPanel.searchEditText;
                if (editText != null) {
                    editable = editText.getEditableText();
                }
                // TextUtils.isEmpty treats null as empty, so a missing edit text or an empty query
                // skips the refresh. Removing before posting keeps at most one refreshTask queued
                // from this path.
                if (!TextUtils.isEmpty(editable)) {
                    appSearchPanel.removeCallbacks(appSearchPanel.refreshTask);
                    appSearchPanel.post(appSearchPanel.refreshTask);
                    return;
                }
                return;
            case 9:
                VisibilityListAppRecyclerView visibilityListAppRecyclerView = (VisibilityListAppRecyclerView) this.target;
                SearchBarViewStatus searchBarViewStatus = (SearchBarViewStatus) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(visibilityListAppRecyclerView, "this$0");
                // The list is hidden with GONE (8) for every status other than VISIBILITY_APP,
                // including null, and shown with VISIBLE (0) otherwise.
                if (searchBarViewStatus != SearchBarViewStatus.VISIBILITY_APP) {
                    z = true;
                }
                visibilityListAppRecyclerView.setVisibility(z ? 8 : i11);
                // The sorted app list is refreshed only when the view ended up visible.
                if (visibilityListAppRecyclerView.getVisibility() == 0) {
                    AppDrawerViewModel appDrawerViewModel4 = visibilityListAppRecyclerView.getViewModel();
                    if (appDrawerViewModel4 != null) {
                        appDrawerViewModel4.updateSortedApps();
                    }
                    return;
                }
                return;
            // Any kind outside 0 to 9 lands here. The Unit payload carries no data and only
            // triggers the thumbnail reload.
            default:
                AppWidgetChooserFragment appWidgetChooserFragment = (AppWidgetChooserFragment) this.target;
                kotlin.Unit unit = (kotlin.Unit) obj;
                int i16 = AppWidgetChooserFragment.defaultIndex;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appWidgetChooserFragment, "this$0");
                appWidgetChooserFragment.loadThumbnails();
                return;
        }
    }
}
