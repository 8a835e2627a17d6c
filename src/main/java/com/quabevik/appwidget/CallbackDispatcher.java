/*
 * Adapts many listener and RxJava callback interfaces to one object per use, forwarding each
 * callback to the target given at construction. Some interfaces serve several owners; for those,
 * kind picks the branch and the cast. Error consumers in accept() log the throwable and then
 * recover in a way specific to their target, such as retrying, clearing a loading flag or
 * resubscribing. Target and kind are final, so an instance always routes one way and should be
 * created for one callback role only.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.quabevik.appwidget.view.DifferentialSelectorView;
import com.quabevik.appwidget.view.EditorDetailArcMinuteView;
import com.quabevik.appwidget.view.EditorDetailBatteryBarBgView;
import com.quabevik.appwidget.view.EditorDetailDecoView;
import com.quabevik.appwidget.view.EditorDetailFontView;
import com.quabevik.appwidget.view.EditorDetailMoveView;
import com.quabevik.appwidget.view.EditorDetailRotateSubView;
import com.quabevik.appwidget.view.EditorDetailShadowView;
import com.quabevik.appwidget.view.EditorDetailSizeView;
import com.quabevik.appwidget.view.SeekBarSelectorView;
import com.quabevik.appwidget.view.SubTabBar;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.BriroZoDialog;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.ShortcutChooserAdapter;
import com.quabevik.aqua.launcher.app.appwidget.ThemeChooserPanel;
import com.quabevik.aqua.launcher.app.appwidget.WidgetTapRunnable;
import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioZipBuilder;
import com.quabevik.aqua.launcher.app.fenrevio.works.IconCacheTask;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorController;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorHolder;
import com.quabevik.aqua.launcher.app.otherlauncher.OtherLauncherListener;
import com.quabevik.aqua.launcher.app.view.TouchEffectView;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.ClientWidgetListService;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditUtils;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.common.util.PrefsHelper;

import app.cache.FakeAppUtil;
import app.dialog.ProgressDialog;
import download.ImageDownloadTask;
import app.common.model.SearchKeyword;
import apps.loader.AppKindResolver;
import apps.loader.ResultListener;
import app.particles.EffectView;
import app.particles.EmitterConfig;
import app.particles.EmitterState;
import app.particles.ParticleView;
import app.fenrevio.PhotoCache;
import app.search2.SearchBarController;
import app.widget2.WidgetMetaData;
import ui.ToastUtils;
import app.infobadge.ContainerBadgeTracker;
import app.infobadge.InfoBadgeUpdater;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * One dispatcher serves many listener interfaces. kind selects the branch, and each branch casts
 * target to the type it expects, so a mismatched kind and target fails with ClassCastException
 * only when the callback fires.
 * Left out, as nothing creates a dispatcher for them: the gallery item-selection case
 * (WallpaperListItem.ItemActionListener on a GalleryWallpaperFragment; that fragment passes its
 * own listener) and the prefs default case, which refreshed an app.infobadge.SettingsPresenter
 * that exists nowhere.
 */
public final class CallbackDispatcher implements SeekBarSelectorView.ValueChangeListener, SubTabBar.OnTabClickListener,
        DifferentialSelectorView.OnDifferentialChangeListener, io.reactivex.functions.Consumer, ModelTreeUtil.OnTraverseListener,
        PrefsHelper.OnPrefsChangeListener, io.reactivex.functions.Function, ShortcutChooserAdapter.ShortcutCallback, ViewUtils.ViewVisitor,
        IconCacheTask.ProgressCallback, InfoBadgeUpdater.Listener, ChildViewFactory.ButtonListener, io.reactivex.functions.Predicate,
        WorkspaceEditUtils.WallpaperExportCallback, io.reactivex.MaybeOnSubscribe {

    /**
     * Owner that receives every forwarded callback. Its runtime type must match the branch that
     * the called method and kind select.
     */
    public final Object target;
    /**
     * Read only by accept, onValueChanged, onPrefsChange, onTravel and onTabClick. Every other
     * callback ignores it and casts target directly.
     */
    public final int kind;

    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /** A badge updater's count changed: the target (the badge manager) shows it. */
    @Override
    public void onBadgeChanged(InfoBadgeUpdater updater) {
        ((InfoBadgeUpdater.Listener) this.target).onBadgeChanged(updater);
    }

    @Override
    public void accept(Object obj) {
        // Kind 23 receives an EmitterConfig. Every other kind receives a Throwable from an Rx
        // error path.
        switch (this.kind) {
            case 9:
                BriroZoDialog glideListener = (BriroZoDialog) this.target;
                final Throwable loadError = (Throwable) obj;
                // The fallback icon is applied before logging, so the dialog still shows an icon
                // when logging throws.
                glideListener.applyFakeIcon();
                logging.ErrorLogger.log(loadError);
                return;
            case 12:
                final AppKindResolver resolver = (AppKindResolver) this.target;
                final Throwable error = (Throwable) obj;
                logging.ErrorLogger.log(error);
                ResultListener resultListener = resolver.getCallback();
                // Without a registered callback the error is only logged.
                if (resultListener != null) {
                    resultListener.onError(error);
                    return;
                }
                return;
            case 21:
                final OtherLauncherListener otherLauncherListener = (OtherLauncherListener) this.target;
                final Throwable wizardError = (Throwable) obj;
                logging.ErrorLogger.log(wizardError);
                BrineLorController brineLorController = ((BrineLorHolder) otherLauncherListener).controller;
                // The load is retried after an error only while the controller's failed flag is
                // clear.
                if (!brineLorController.failed) {
                    BrineLorController.load(brineLorController);
                }
                return;
            case 22:
                final PhotoCache photoCache = (PhotoCache) this.target;
                final Throwable cacheError = (Throwable) obj;
                logging.ErrorLogger.log(cacheError);
                // After an error the cache is marked stale and its expiry task is rescheduled
                // maxAgeMillis from now. Removing the callback first keeps a single expiry task
                // pending rather than stacking one per error.
                final long retryDelay = photoCache.maxAgeMillis;
                synchronized(photoCache) {
                    photoCache.stale = true;
                    photoCache.handler.removeCallbacks(photoCache.expireTask);
                    photoCache.handler.postDelayed(photoCache.expireTask, retryDelay);
                }
                // loading is cleared in its own locked step after the expiry change. Listeners are
                // then notified with code 101 outside the lock, so they can call back into the
                // cache without holding its monitor.
                synchronized(photoCache) {
                    photoCache.loading = false;
                }
                photoCache.notifyListeners(101);
                return;
            case 23:
                TouchEffectView.EmitterFactory emitterFactory = (TouchEffectView.EmitterFactory) this.target;
                EmitterConfig emitterConfig = (EmitterConfig) obj;
                // The config is installed whether or not an effect is pending. Emission starts
                // only when a touch arrived while the emitter was still loading.
                emitterFactory.effectView.effectView.setParticleEmitterOption(emitterConfig);
                TouchEffectView touchEffectView = emitterFactory.effectView;
                if (touchEffectView.effectPending) {
                    touchEffectView.effectView.startEmitting();
                    TouchEffectView touchEffectView2 = emitterFactory.effectView;
                    ParticleView particleView = (ParticleView) touchEffectView2.effectView;
                    // The stored touch coordinates become the emitter origin, both on the view and
                    // on any current state, so an already running state also emits from the touch
                    // point.
                    int pendingCount = touchEffectView2.touchX;
                    int lastCount = touchEffectView2.touchY;
                    ParticleView effectView = particleView;
                    effectView.originX = pendingCount;
                    effectView.originY = lastCount;
                    EmitterState emitterState = effectView.currentState;
                    if (emitterState != null) {
                        emitterState.originX = pendingCount;
                        emitterState.originY = lastCount;
                    }
                    // The clear task is removed and posted again, so the effect clears
                    // DELAY_MILLIS after this point and only one clear task is pending.
                    touchEffectView2.removeCallbacks(touchEffectView2.clearEffectTask);
                    TouchEffectView touchEffectView3 = emitterFactory.effectView;
                    touchEffectView3.postDelayed(touchEffectView3.clearEffectTask, TouchEffectView.DELAY_MILLIS);
                    return;
                }
                return;
            case 25:
                SearchBarController searchBarController = (SearchBarController) this.target;
                final Throwable searchError = (Throwable) obj;
                logging.ErrorLogger.log(searchError);
                // Subscribes to the search text again after logging, so one failed search does not
                // end the text stream.
                searchBarController.subscribeSearchText();
                return;
            default:
                // Any kind not listed above is treated as the widget list service. It clears the
                // loading flag, redraws the list and asks the view model to refresh.
                ClientWidgetListService clientWidgetListService = (ClientWidgetListService) this.target;
                final Throwable listError = (Throwable) obj;
                logging.ErrorLogger.log(listError);
                clientWidgetListService.loading.set(false);
                clientWidgetListService.adapter.notifyDataSetChanged();
                clientWidgetListService.viewModel.requestRefresh();
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        ThemeChooserPanel themeChooserPanel = (ThemeChooserPanel) this.target;
        AppWidgetItem appWidgetItem = (AppWidgetItem) obj;
        // Maps each item to a Completable that runs WidgetTapRunnable (mode 0) on subscription,
        // not here, so nothing runs until the stream subscribes.
        return new io.reactivex.internal.operators.completable.CompletableFromAction(new WidgetTapRunnable(themeChooserPanel, appWidgetItem, 0));
    }

    @Override
    public void onItemSelected(ShortcutItem shortcutItem) {
        AddFloatingAppPopupView.OnItemSelectedListener onItemSelectedListener = ((AddFloatingAppPopupView)this.target).onItemSelectedListener;
        // With no listener set, the selection is dropped.
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(shortcutItem);
        }
    }

    @Override
    public void onProgress(float progress) {
        ProgressDialog progressDialog = (ProgressDialog)this.target;
        progressDialog.setIndeterminateMode(false);
        // The fraction is scaled to a fixed max of 10000, so 0.25f becomes 2500. The int cast
        // truncates anything finer than 1/10000.
        progressDialog.setProgressValue((int) (progress * 10000.0f));
        progressDialog.setMax(10000);
    }

    @Override
    public void onExported(Uri uri) {
        Desktop desktop = (Desktop) target;
        // Only panels without a background receive the exported wallpaper. Each one changed is
        // saved right away, persisting just its background field.
        Iterator it = desktop.children(Panel.class).iterator();
        while (it.hasNext()) {
            Panel panel = (Panel) it.next();
            if (panel.getBackground() == null) {
                panel.setBackground(new Icon.MyIcon(uri));
                LauncherApplication.getInstance().getItemDao().save(panel, "background");
            }
        }
    }

    @Override
    public void onValueChanged(SeekBarSelectorView seekBarSelectorView, int value, int min, int max) {
        // Only value is used. Kinds 3 and 5, and any unknown kind, go to the rotate view.
        switch (kind) {
            case 1:
                EditorDetailArcMinuteView arcMinuteView = (EditorDetailArcMinuteView) this.target;
                // Selectors are matched by equals. A selector that is none of the three changes
                // nothing.
                if (seekBarSelectorView.equals(arcMinuteView.opacitySelector)) {
                    arcMinuteView.setOpacity(value);
                } else if (seekBarSelectorView.equals(arcMinuteView.borderSelector)) {
                    arcMinuteView.applyBorder(value);
                } else if (seekBarSelectorView.equals(arcMinuteView.radiusSelector)) {
                    arcMinuteView.applyRadius(value);
                }
                return;
            case 2:
                EditorDetailBatteryBarBgView editorDetailBatteryBarBgView = (EditorDetailBatteryBarBgView) this.target;
                // A selector other than opacity or roundness is ignored.
                if (seekBarSelectorView.equals(editorDetailBatteryBarBgView.opacitySelector)) {
                    editorDetailBatteryBarBgView.setOpacity(value);
                } else if (seekBarSelectorView.equals(editorDetailBatteryBarBgView.roundnessSelector)) {
                    editorDetailBatteryBarBgView.setRoundness(value);
                }
                return;
            case 3:
            case 5:
            default:
                EditorDetailRotateSubView editorDetailRotateSubView = (EditorDetailRotateSubView) this.target;
                editorDetailRotateSubView.setRotate(value);
                return;
            case 4:
                EditorDetailFontView editorDetailFontView = (EditorDetailFontView) this.target;
                editorDetailFontView.setOpacity(value);
                return;
        }
    }

    @Override
    public void onDifferentialChanged(DifferentialSelectorView differentialSelectorView, int dx, int dy) {
        EditorDetailShadowView editorDetailShadowView = (EditorDetailShadowView) this.target;
        editorDetailShadowView.setShadowOffset(dx, dy);
    }

    @Override
    public void visit(View view) {
        FenrevioZipBuilder fenrevioZipBuilder = (FenrevioZipBuilder)this.target;
        // Null views and views whose tag is not a FakeableItem are skipped. Tagged views are
        // indexed by the item's id.
        if (view != null) {
            final Object tag = view.getTag();
            if (tag instanceof FakeableItem) {
                fenrevioZipBuilder.viewsById.put(((FakeableItem)tag).getId(), view);
            }
        }
    }

    @Override
    public void onButtonClick(View view, boolean isOkButton) {
        AddEditDialog addEditDialog = (AddEditDialog) target;
        // The dialog is dismissed only by a button other than OK.
        if (!isOkButton) {
            addEditDialog.dismiss();
        }
    }

    @Override
    public void onPrefsChange(Context context, PrefsHelper.Key key) {
        // Only kind 11 reacts. Every other kind ignores preference changes.
        switch (kind) {
            case 11:
                AppSettingsState appSettingsState = (AppSettingsState)this.target;
                if (context != null && key != null) {
                    // The key's value is cast to Integer, so a key whose value is another type
                    // throws ClassCastException.
                    int intValue = ((Integer)key.getValue(context));
                    // The display-mode key sets the row count and the label-colour key sets
                    // columnCount. Any other key returns before scheduleNotify, so no update is
                    // sent for it.
                    if (key == LauncherPrefsKeys.workspaceDisplayOptionDisplayMode) {
                        appSettingsState.setRowCount(intValue);
                    }
                    else {
                        if (key != LauncherPrefsKeys.workspaceDisplayOptionLabelColor) {
                            return;
                        }
                        appSettingsState.columnCount = intValue;
                    }
                    appSettingsState.scheduleNotify();
                }
                break;
        }
    }

    @Override
    public void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        switch (kind) {
            case 10:
                // Kind 10's target maps each package name being sought to a Boolean that records
                // whether it has been found.
                HashMap hashMap = (HashMap) target;
                String fakePackageName = FakeAppUtil.getFakePackageName(absItem);
                boolean foundPkgName = false;
                boolean foundAllPkgNames = false;
                // Every key equal to the item's fake package name is marked TRUE. An item with no
                // fake package name matches nothing.
                for (String str : (Set<String>) hashMap.keySet()) {
                    if (fakePackageName != null && kotlin.jvm.internal.Intrinsics.areEqual(fakePackageName, str)) {
                        hashMap.put(str, Boolean.TRUE);
                        foundPkgName = true;
                    }
                }
                if (foundPkgName) {
                    // After a match, the traversal stops once every value is TRUE. For example,
                    // with {a: TRUE, b: FALSE}, visiting an item for b sets b to TRUE, no FALSE
                    // remains, and stop() is called.
                    Iterator it = hashMap.values().iterator();
                    foundAllPkgNames = true;
                    while (true) {
                        if (it.hasNext()) {
                            if (!((Boolean)it.next())) {
                                foundAllPkgNames = false;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!foundAllPkgNames) {
                        return;
                    }
                    traverseContext.stop();
                }
                break;
            default:
                final ContainerBadgeTracker containerBadgeTracker = (ContainerBadgeTracker)this.target;
                // Only badge items that are not containers are counted, each under its own
                // container type, and a refresh is scheduled for each one added.
                if (absItem instanceof BadgeItem && !(absItem instanceof ItemContainer)) {
                    final ContainerType itemContainerType = ContainerType.getItemContainerType(absItem);
                    containerBadgeTracker.addItem(itemContainerType, absItem);
                    containerBadgeTracker.scheduleRefresh();
                    break;
                }
                break;
        }
    }

    @Override
    public boolean test(Object obj) {
        // Keeps metadata whose base type equals the target string. For "clock|digital" only the
        // text before the first "|" is compared, so it matches a target of "clock".
        String wantedType = (String) target;
        WidgetMetaData widgetMetaData = (WidgetMetaData) obj;
        String type = widgetMetaData.type;
        boolean hasSubtype = true;
        String baseType;
        // A null type is not split, and Kotlin's areEqual treats it as equal only to a null
        // target.
        if (type == null || !kotlin.text.StringsKt.contains(type, "|", false)) {
            hasSubtype = false;
        }
        if (hasSubtype) {
            // compares only the part before the first "|"
            String fullType = widgetMetaData.type;
            baseType = fullType != null ? kotlin.text.StringsKt.split(fullType, new String[]{"|"}, false, 0).get(0) : null;
        } else {
            baseType = widgetMetaData.type;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(baseType, wantedType);
    }

    @Override
    public void onTabClick(SubTabBar tabBar, int position) {
        // Kind 3 routes to the deco view and kind 5 to the move view. Any other kind treats target
        // as the size view, where position indexes sizeTypes, so a position outside that array
        // throws.
        switch(kind) {
            case 3 :
                EditorDetailDecoView.onTabClicked((EditorDetailDecoView)target, tabBar, position);
                break;
            case 5 :
                EditorDetailMoveView.selectTab((EditorDetailMoveView)target, tabBar, position);
                break;
            default :
                EditorDetailSizeView sizeView = (EditorDetailSizeView)target;
                sizeView.setFcous(sizeView.sizeTypes[position]);
                break;
        }
    }

    @Override
    public void subscribe(io.reactivex.MaybeEmitter emitter) {
        ((ImageDownloadTask)target).subscribe(emitter);
    }
}
