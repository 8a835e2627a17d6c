/*
 * Reacts to LiveData updates for several unrelated screens. kind picks both the type target is
 * cast to and the way the new value is handled. Kind 0 moves a wizard activity to a step, 1 syncs
 * an app drawer page indicator, 2 shows or hides a search result list, 3 refreshes recent apps
 * once loading completes, and 4 refills a HideAppVerticalAdapter. Kind 5 applies an icon preset,
 * and any other kind redraws a preview adapter. Each instance must observe LiveData whose value
 * type matches its kind, or the casts throw ClassCastException.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus;
import com.quabevik.aqua.launcher.app.brinelor.view.BrineLorStepperView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsAndAppWidgetView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsRecyclerView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerViewModel;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppSearchPanel;
import com.quabevik.aqua.launcher.app.view.appdrawer.HideAppVerticalAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.VisibilityListAppRecyclerView;
import com.quabevik.aqua.launcher.app.view.appdrawer.view.CustomPageIndicatorView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIcon;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.PresetResources;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview.PreviewAdapter;

import java.util.List;
import java.util.Objects;

import app.fenrevio.icons.IconManager;
import app.ult.tracking.IconChooserTracking;
import app.quasalio.UltTracker;
import app.widget.chooser.AppWidgetViewModel;
import jp.co.weltalin.android.ult.UltConst;

// Shared observer; kind selects which target and reaction are used.
public final class LiveDataObserver implements androidx.lifecycle.Observer {
    public final Object target;
    /**
     * Selects the branch in onChanged; values other than 0 to 5 fall through to the default
     * preview refresh.
     */
    public final int kind;

    public LiveDataObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        switch(kind) {
            case 0: {
                BrineLorActivity activity = ((BrineLorActivity) target);
                Integer step = ((Integer) value);
                Objects.requireNonNull(activity);
                // currentStep is updated before the stepper animates, so the activity already
                // holds the new step when showStep runs.
                activity.currentStep = step;
                // While isLoading is set, progress is shown again on every step change.
                if (activity.isLoading) {
                    activity.showProgress(true);
                }

                BrineLorStepperView stepperView = activity.stepperView;
                stepperView.getStepperAnimator().showStep(step);
                return;
            }
            case 1: {
                AllAppsAndAppWidgetView appsView = ((AllAppsAndAppWidgetView) target);
                Integer page = ((Integer) value);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appsView, "this$0");
                ViewPager pager = appsView.viewPager;
                // On the first page the indicator is forced to 0 whatever value was posted;
                // otherwise it follows the value. A null pager also takes the else branch.
                // Example: with the pager on item 0 and value 3 the indicator shows 0, and with
                // the pager on item 2 and value 3 it shows 3.
                if (pager != null && pager.getCurrentItem() == 0) {
                    CustomPageIndicatorView indicator = appsView.pageIndicator;
                    if (indicator != null) {
                        indicator.setCurrentPage(0);
                    }
                } else {
                    CustomPageIndicatorView indicator = appsView.pageIndicator;
                    if (indicator != null) {
                        // A null page value throws here, before it can reach the indicator.
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(page, "page");
                        indicator.setCurrentPage(page);
                    }
                }

                return;
            }
            case 2: {
                AllAppsRecyclerView recyclerView = ((AllAppsRecyclerView) target);
                SearchBarViewStatus status = (SearchBarViewStatus) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recyclerView, "this$0");
                // The list is visible only in SEARCH status.
                recyclerView.setVisibility(status == SearchBarViewStatus.SEARCH ? View.VISIBLE : View.GONE);
                // Visibility is read back after being set, so markLoadComplete runs on every
                // SEARCH value, not only when the list first becomes visible.
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    AppDrawerViewModel viewModel = recyclerView.getViewModel();
                    if (viewModel != null) {
                        viewModel.markLoadComplete();
                    }
                }

                return;
            }
            case 3: {
                AppSearchPanel panel = ((AppSearchPanel) target);
                AppDrawerViewModel.LoadStatus status = ((AppDrawerViewModel.LoadStatus) value);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(panel, "this$0");
                // A null status, or any state other than COMPLETE, leaves the panel untouched.
                if (status != null && status.getState() == AppDrawerViewModel.LoadStatus.State.COMPLETE) {
                    panel.refreshRecentApps();
                }

                return;
            }
            case 4: {
                VisibilityListAppRecyclerView listView = ((VisibilityListAppRecyclerView) target);
                List list = ((List) value);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listView, "this$0");
                HideAppVerticalAdapter adapter = listView.getAdapter();
                // The contents of the adapter's list are replaced in place and then the whole list
                // is redrawn; a null adapter or a null list leaves everything unchanged.
                if (adapter != null && list != null) {
                    adapter.getAllAppList().clear();
                    adapter.getAllAppList().addAll(list);
                    adapter.notifyDataSetChanged();
                }

                return;
            }
            case 5: {
                IconChooserFragment iconChooserFragment = (IconChooserFragment) target;
                PresetResources frontId = (PresetResources) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(iconChooserFragment, "this$0");
                // A null preset throws here, before the click is logged or any icon changes.
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(frontId, "frontId");

                IconChooserTracking pageLogger = iconChooserFragment.getPageLogger();
                ViewGroup previews = iconChooserFragment.previews;
                // An unset previews field throws UninitializedPropertyAccessException naming the
                // field, and previewAdapter below is handled the same way.
                if (previews == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("previews");
                    throw null;
                }

                Context context = previews.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "previews.context");
                Objects.requireNonNull(pageLogger);
                // The click is logged before any icon changes, using the previews' context
                // together with the page type and section from the page logger.
                UltTracker.logClickWithDefaults(context, pageLogger.getPageType(), pageLogger.getSec(), UltConst.Slk.ITEM, null, 16);
                Objects.requireNonNull(ThemeMaterials.Companion);
                // The preset is applied to each app icon held by ThemeMaterials, one at a time,
                // using the shared IconManager and the fragment's resources.
                for (AppIcon icon : ThemeMaterials.Companion.getHolder().getAppIcons()) {
                    IconManager iconManager = LauncherApplication.AppRuntime.getInstance().getIconManager();
                    Resources resources = iconChooserFragment.getResources();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resources, "resources");
                    frontId.applyTo(iconManager, resources, icon);
                }

                Objects.requireNonNull(ThemeMaterials.Companion);
                // The preset is stored only after every icon has been updated. The host activity's
                // AppWidgetViewModel is then asked to refresh, and a fragment with no activity
                // skips that step.
                ThemeMaterials.Companion.getHolder().setPresetResources(frontId);
                androidx.fragment.app.FragmentActivity activity = iconChooserFragment.getActivity();
                if (activity != null) {
                    new androidx.lifecycle.ViewModelProvider(activity).get(AppWidgetViewModel.class).requestRefresh();
                }

                PreviewAdapter previewAdapter = iconChooserFragment.previewAdapter;
                if (previewAdapter == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("previewAdapter");
                    throw null;
                }

                // Redraws the previews last, so they show the updated icons.
                previewAdapter.notifyDataSetChanged();
                return;
            }
            default: {
                // Any other kind ignores the value and only redraws the preview adapter.
                PreviewAdapter adapter = ((PreviewAdapter) target);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adapter, "this$0");
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
