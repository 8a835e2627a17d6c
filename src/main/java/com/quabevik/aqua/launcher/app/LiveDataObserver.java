/*
 * Acts as one LiveData observer whose kind decides how target and each emitted value are cast and
 * which view or screen is updated. Several kinds wrap the value in a SingleUseValue and act only
 * when take() yields something. The list kinds copy the emitted list into an adapter, and the rest
 * refresh or re-bind views. Casts happen on each emission, so a kind paired with the wrong target
 * or value type fails with ClassCastException when a value arrives.
 */
package com.quabevik.aqua.launcher.app;

import android.view.View;

import androidx.lifecycle.Observer;

import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorUtils;
import com.quabevik.aqua.launcher.app.brinelor.view.TutorialIconEditFragment;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsRecyclerView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerRecyclerAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppsRecyclerAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.DropDragAppRecyclerView;
import com.quabevik.aqua.launcher.app.view.appdrawer.HideAppVerticalAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.VisibilityListAppRecyclerView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.WidgetViewState;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.List;

import jp.co.weltalin.android.kisekae.appwidget.view.all.AllAppWidgetListFragment;
import kotlin.Unit;
import oneshot.SingleUseValue;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preview.PreviewAdapter;

public final class LiveDataObserver implements Observer<Object> {
    public final int kind;
    public final Object target;

    public LiveDataObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object o) {
        switch (kind) {
            case 0:
                {
                    HomeActivity this$0 = (HomeActivity) target;
                    SingleUseValue singleUseValue = (SingleUseValue) o;
                    // A null from take() skips the back press, leaving that emission with no
                    // effect.
                    if ((Unit) singleUseValue.take() != null) {
                        this$0.onBackPressed();
                    }
                    return;
                }
            case 1:
                {
                    BrineLorActivity this$0 = (BrineLorActivity) target;
                    SingleUseValue singleUseValue = (SingleUseValue) o;
                    // When a value is taken, the wizard view is removed before
                    // TutorialIconEditFragment is put in place, using the activity's wizardStack.
                    if (singleUseValue.take() != null) {
                        this$0.removeWizardView();
                        BrineLorUtils.Companion.replaceFragment(this$0, new TutorialIconEditFragment(), false, this$0.wizardStack);
                    }
                    return;
                }
            case 2:
                {
                    AllAppsRecyclerView target = (AllAppsRecyclerView) this.target;
                    List list = (List) o;
                    AppsRecyclerAdapter appsRecyclerAdapter = target.getAppDrawerAdapter();
                    if (appsRecyclerAdapter != null) {
                        // A null list leaves the old frequent apps in place, yet the header below
                        // is still re-bound.
                        if (list != null) {
                            appsRecyclerAdapter.getFrequentApps().clear();
                            appsRecyclerAdapter.getFrequentApps().addAll(list);
                        }
                        AppsRecyclerAdapter.HeaderViewHolder headerViewHolder = appsRecyclerAdapter.getHeaderHolder();
                        if (headerViewHolder != null) {
                            // The header is expanded exactly when frequent apps exist: three apps
                            // expand it, and an empty list collapses it.
                            headerViewHolder.setExpanded(!appsRecyclerAdapter.getFrequentApps().isEmpty());
                            appsRecyclerAdapter.bindHeader(headerViewHolder);
                        }
                    }
                    return;
                }
            case 3:
                {
                    DropDragAppRecyclerView target = (DropDragAppRecyclerView) this.target;
                    List list = (List) o;
                    // Lists emitted while the view is not VISIBLE are dropped, not kept, so the
                    // adapter shows the last list seen while visible until the next emission.
                    if (target.getVisibility() == View.VISIBLE) {
                        AppDrawerRecyclerAdapter appDrawerRecyclerAdapter = target.appAdapter;
                        if (appDrawerRecyclerAdapter != null) {
                            appDrawerRecyclerAdapter.setItems(list);
                        }
                    }
                    return;
                }
            case 4:
                {
                    VisibilityListAppRecyclerView target = (VisibilityListAppRecyclerView) this.target;
                    List list = (List) o;
                    HideAppVerticalAdapter hideAppVerticalAdapter = target.getAdapter();
                    if (hideAppVerticalAdapter != null && list != null) {
                        // Clearing and then adding replaces the adapter's list in place; this
                        // observer does not notify the adapter of the change.
                        hideAppVerticalAdapter.getAllAppList().clear();
                        hideAppVerticalAdapter.getAllAppList().addAll(list);
                    }
                    return;
                }
            case 5:
                {
                    IconChooserFragment target = (IconChooserFragment) this.target;
                    PreviewAdapter previewAdapter = target.previewAdapter;
                    // The emitted value is ignored; any emission simply redraws every preview row.
                    previewAdapter.notifyDataSetChanged();
                    return;
                }
            // (Kind 6, a back-navigation handler's onBack run on a taken value, is left out: its
            // class exists nowhere in this tree and nothing creates this observer with kind 6.)
            case 6:
                return;
            case 7:
                {
                    WidgetViewState target = (WidgetViewState) this.target;
                    Unit unit = (Unit) o;
                    // The visible state decides both the content view and the title text: true
                    // shows the content and the loading message, while false hides the content and
                    // shows getPosition().
                    boolean state = target.getVisibleState().invoke().booleanValue();
                    View contentView = target.getContentView();
                    if (contentView != null) {
                        contentView.setVisibility(state ? View.VISIBLE : View.GONE);
                    }
                    target.getTitleView().setVisibility(target.getEnabledState().invoke().booleanValue() ? View.VISIBLE : View.GONE);
                    target.getTitleView().setText(state ? R.string.loading_msg : target.getPosition());
                    // The badge needs both getSelectable() and the enabled state, which is read
                    // again here rather than reused from the title line.
                    target.getBadgeView().setVisibility(target.getSelectable() && target.getEnabledState().invoke().booleanValue() ? View.VISIBLE : View.GONE);
                    return;
                }
            default:
                {
                    AllAppWidgetListFragment this$0 = (AllAppWidgetListFragment) target;
                    SingleUseValue singleUseValue = (SingleUseValue) o;
                    // Card 0 is reloaded before the adapter is notified, so the redraw sees the
                    // reloaded data.
                    if ((Unit) singleUseValue.take() != null) {
                        this$0.reloadCard(0);
                        this$0.cardsAdapter.notifyDataSetChanged();
                    }
                    return;
                }
        }
    }
}
