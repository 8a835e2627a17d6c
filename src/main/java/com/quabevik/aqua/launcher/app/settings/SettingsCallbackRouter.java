package com.quabevik.aqua.launcher.app.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.SwitchCompat;

import app.function.ValueConsumer;
import app.function.ValueMapper;
import app.homemenu.ServiceNoticeAdapter;
import app.referrer.ReferrerFetcher;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.WorkspaceBlurLayerView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.addeditview.OrderedListAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView;
import com.quabevik.aqua.launcher.app.view.homemenu.ServiceNoticePanelView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.AppWidgetListAdapter;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperDetailFragment;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.List;

import jp.co.weltalin.android.kisekae.appwidget.model.Card;
import jp.co.weltalin.android.kisekae.appwidget.view.all.CardsAdapter;
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperSettingActivity;
import jp.co.weltalin.android.saloon.util.BuzzWordItem;
import logging.ErrorLogger;
import search.BuzzWordResult;

/**
 * One object serves many callback interfaces. `kind` picks the branch and `target` is the object
 * that branch casts to, so a kind paired with the wrong target type fails with ClassCastException
 * when the callback fires. Kinds in use: 0 SettingsMainActivity, 2 blur request, 3 WorkspaceView,
 * 4 removal session, 5 AllAppsNewView, 6 buzz words, 7 service notices, 8 widget list, 12 wallpaper
 * detail, 13 referrer, 20 cards, 21 LiveWallpaperSettingActivity. The merged branches of library
 * code (datatransport, tasks) are the libraries' own and stay there.
 */
public final class SettingsCallbackRouter implements ActivityResultCallback<ActivityResult>, ValueConsumer,
        io.reactivex.functions.Function, ValueMapper, ModelTreeUtil.OnTraverseListener,
        FixedGridAdapterView.OnListItemClickListener {
    public final int kind;
    public final java.lang.Object target;

    /**
     * The kind and the target must be paired the way the branches below cast them. Neither value
     * can change after construction.
     */
    public SettingsCallbackRouter(java.lang.Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(java.lang.Object obj) {
        // Any kind not listed here falls into the default branch, which expects a CardsAdapter.
        switch (this.kind) {
            case 2: {
                WorkspaceBlurLayerView.BlurRequest request = (WorkspaceBlurLayerView.BlurRequest) this.target;
                Throwable error = (Throwable) obj;
                ErrorLogger.log(error);
                // The error is recorded first. Then the panel's entry is dropped so the next draw
                // may request it again.
                request.layerView.blurCache.remove(request.panel);
                return;
            }
            case 4: {
                OrderedListAdapter.RemovalSession session = (OrderedListAdapter.RemovalSession) this.target;
                Throwable error = (Throwable) obj;
                // The restore must run before the notify, so the list redraws with the restored
                // items rather than the partly removed ones.
                session.restoreItems();
                session.outer.notifyDataSetChanged();
                ErrorLogger.log(error);
                return;
            }
            case 7: {
                ServiceNoticePanelView panel = (ServiceNoticePanelView) this.target;
                List list = (List) obj;
                ServiceNoticeAdapter adapter = panel.noticeAdapter;
                // The contents are replaced as a whole, so an empty list clears the panel.
                adapter.getNotices().clear();
                adapter.getNotices().addAll(list);
                adapter.notifyDataSetChanged();
                return;
            }
            case 8: {
                AppWidgetListAdapter adapter = (AppWidgetListAdapter) this.target;
                AppWidget widget = (AppWidget) obj;
                adapter.addWidget(widget);
                return;
            }
            case 9: {
                AbsItem absItem = (AbsItem) this.target;
                Bitmap bitmap = (Bitmap) obj;
                ((AppWidgetItem) absItem).getFakeData().setIcon(bitmap);
                return;
            }
            case 12: {
                WallpaperDetailFragment.DetailLoadTask task = (WallpaperDetailFragment.DetailLoadTask) this.target;
                Bitmap[] bitmaps = (Bitmap[]) obj;
                if (task.callback != null) {
                    // Set only when every requested bitmap came back and at least one of them is missing.
                    boolean hasMissing = false;
                    // A null array, or one whose length differs from the URL count, leaves the
                    // flag false. For example, with 3 URLs, [a, null, c] gives true, while a
                    // 2-element array gives false.
                    if (bitmaps != null && bitmaps.length == task.screenshotUrls.length) {
                        for (Bitmap bitmap : bitmaps) {
                            if (bitmap == null) {
                                hasMissing = true;
                                break;
                            }
                        }
                    }
                    task.callback.invoke(bitmaps, hasMissing);
                }
                return;
            }
            case 13: {
                ReferrerFetcher fetcher = (ReferrerFetcher) this.target;
                Boolean success = (Boolean) obj;
                ReferrerFetcher.ReferrerListener listener = fetcher.getListener();
                // Unboxing throws NullPointerException if the result is null.
                if (success) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else if (listener != null) {
                    listener.onFailure(fetcher.getReferrerString());
                }
                return;
            }
            default: {
                CardsAdapter adapter = (CardsAdapter) this.target;
                Card card = (Card) obj;
                // Cards with no items are skipped, and the adapter is not notified for them.
                if (!card.getItems().isEmpty()) {
                    adapter.addCard(card);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    @Override
    public java.lang.Object apply(java.lang.Object obj) {
        BuzzWordResult result = (BuzzWordResult) this.target;
        Long tick = (Long) obj;
        List<BuzzWordItem> words = result.getBuzzWords();
        // Words are picked in a cycle: with 4 words, tick 10 gives index 2. An empty list throws
        // ArithmeticException, and a negative tick gives a negative index.
        return words.get((int) (tick % words.size()));
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (this.kind) {
            case 0: {
                Activity activity = (SettingsMainActivity) this.target;
                // Only a confirmed result closes settings and reloads
                // the launcher.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    activity.finish();
                    LauncherApplication.Holder.get().reloadLauncher();
                }
                return;
            }
            default: {
                LiveWallpaperSettingActivity activity = (LiveWallpaperSettingActivity) this.target;
                SwitchCompat settingSwitch = activity.settingSwitch;
                // The switch mirrors the outcome, so a cancelled result leaves it unchecked.
                settingSwitch.setChecked(result.getResultCode() == Activity.RESULT_OK);
                return;
            }
        }
    }

    @Override
    public void onItemClick(View view, int i) {
        AllAppsNewView allAppsView = (AllAppsNewView) this.target;
        allAppsView.itemClickListener.onClick(view);
    }

    @Override
    public void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        WorkspaceView workspaceView = (WorkspaceView) this.target;
        View view = workspaceView.findViewWithTag(absItem);
        // Only icon views get the display options reapplied. Items with no matching view, or with
        // another view type, are skipped.
        if (view instanceof IconLabelView) {
            IconLabelView iconView = (IconLabelView) view;
            WorkspaceView.updateIconView(workspaceView.getContext(), workspaceView.getDisplayOptions(), iconView, false);
        }
    }
}
