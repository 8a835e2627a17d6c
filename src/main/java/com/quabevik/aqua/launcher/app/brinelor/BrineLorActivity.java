/*
 * Runs the first-run install wizard. onCreate shows a description fragment, builds the wizard
 * controller, starts the referrer check and other-launcher detection, and wires the view-model
 * observers. After the user picks a fenrevio or skips, it is loaded from a package, by a download,
 * or from the bundled default. Each load's results feed a chain of work on a
 * SequentialWorkExecuter: icon caching, merging into the workspace, an optional trim schedule, and
 * a settings update. Failures go through handleLoadError, which falls back to the default or
 * builds a minimal workspace and finishes. The methods share wizardState, selectedDefaultFenrevio,
 * currentFenrevioId, firstWorkspace and progressDialog.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.ItemExtractorFromOtherLauncherInfo;
import com.quabevik.aqua.launcher.app.DefaultHomeAttractionView;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.LiveDataObserver;
import com.quabevik.aqua.launcher.app.LiveDataObserver2;
import com.quabevik.aqua.launcher.app.ObserverDispatcher;
import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioInstaller;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioSource;
import com.quabevik.aqua.launcher.app.fenrevio.LocalFenrevioLoader;
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem;
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItemLoader;
import com.quabevik.aqua.launcher.app.fenrevio.ReferrerCallback;
import com.quabevik.aqua.launcher.app.fenrevio.ReferrerFetcher;
import com.quabevik.aqua.launcher.app.fenrevio.SettingValueUpdater;
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioMerger;
import com.quabevik.aqua.launcher.app.fenrevio.works.IconCacheTask;
import com.quabevik.aqua.launcher.app.fenrevio.works.ScheduleTrimTask;
import com.quabevik.aqua.launcher.app.brinelor.view.BrineLorStepperView;
import com.quabevik.aqua.launcher.app.otherlauncher.LauncherTask;
import com.quabevik.aqua.launcher.app.otherlauncher.OtherLauncherSelectView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.appwidget.TaggedRunnable;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.TimberLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.appcompat.app.AppCompatActivity;
import app.defaultsetting.DefaultSettingManager;
import app.dialog.ProgressDialog;
import app.error.ErrorProcessParameter;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconDownloader;
import jp.co.weltalin.android.kisekae.gdpr.GdprActivityCallbacks;
import jp.co.weltalin.android.saloon.DefaultHomeSettingSuggestionDialogController;
import jp.co.weltalin.android.saloon.preference.PrefsKey;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.ual.ScreenName;
import app.util.LauncherUtils;
import logging.ErrorLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.onboarding.FirstDescriptionFragment;
import app.telvatra.TelvaTraHelper;
import app.referrer.Referrer;
import io.reactivex.schedulers.Schedulers;
import app.text.TextBuilders;
import app.quasalio.EICookieSender;
import app.quasalio.UltTracker;
import app.cache.DialogUtils;
import app.cache.SequentialWorkExecuter;
import app.cache.SystemUtil;
import app.brinelor.FenrevioInstallViewModel;

import kotlinx.coroutines.Dispatchers;

public class BrineLorActivity extends AppCompatActivity implements GdprActivityCallbacks.CreatedSdkActivity {
    /**
     * Defaults to false. applyDefaultHomeSettings sets it to true before the default fenrevio
     * starts loading.
     */
    public static final PrefsHelper.BoolKey SKIP_INSTALL_WIZARD_PREF = new PrefsHelper.BoolKey(PrefsKey.SKIP_INSTALL_WIZARD, Boolean.FALSE);
    /**
     * Static, so it lives for the whole process rather than one activity. The repeat guard in
     * onCreate therefore finishes an activity at most once per process; later instances skip the
     * check.
     */
    public static boolean tutorialRepeatHandled = false;
    /**
     * Created at the end of onCreate. onResume asks it whether its dialog is showing, and
     * dismisses the dialog once this app has become the default home.
     */
    public DefaultHomeSettingSuggestionDialogController defaultHomeSuggestionController;
    /**
     * Set in onCreate and nulled in onDestroy. startWizard reads null as not set up and applies
     * the default fenrevio instead.
     */
    public ViewGroup mainContainer;
    public PopupLayerView popupLayerView;
    /**
     * Created in onCreate. handleIntent releases it before a new load when it cannot proceed, and
     * onDestroy releases it unconditionally.
     */
    public BrineLorWizardController wizardController;
    /**
     * Nulled by removeWizardView, after which addWizardView and onBackPressed attach or inspect
     * nothing.
     */
    public ViewGroup wizardStack;
    /**
     * Id of the fenrevio being loaded, 0 until set. It is the id reported by requestInstall from
     * the package and error paths.
     */
    public long currentFenrevioId;
    /**
     * Only read by onBackPressed, which logs "step_" plus this value, so it logs "step_-1" before
     * any step sets it.
     */
    public int currentStep = -1;
    /**
     * Set to true in onCreate. The default fallback clears it when it completes or fails.
     */
    public boolean isLoading = false;
    /**
     * The one state object shared by the wizard controller, the fenrevio view and the view model's
     * entry provider. Writes from any of them are seen by all.
     */
    public final WizardState wizardState = new WizardState();
    public final BrineLorWizardController.WizardCallback controllerListener = new WizardReadyListener(this);
    public ErrorProcessParameter pendingCallback = null;
    /**
     * Set by handleLoadError when a download fails, just before the default fenrevio is applied.
     */
    public boolean loadFailed = false;
    /**
     * At most one dialog at a time, because showProgress dismisses any previous one first. While
     * it is showing, handleIntent and onResume skip their work.
     */
    public ProgressDialog progressDialog;
    /**
     * In this class it only ever holds a BrineLorFenrevioView, which is why addWizardView and
     * onBackPressed can cast it.
     */
    public ClearableView wizardView;
    public FenrevioInstallViewModel viewModel;
    /**
     * The user's choice, or an entry with id 0 after a skip. It is saved in onSaveInstanceState
     * and restored in onCreate. While it is null, resumeSelectedFenrevio does nothing.
     */
    public FenrevioEntry selectedDefaultFenrevio;
    public FenrevioEntry pendingFenrevio;
    public BrineLorStepperView stepperView;
    /**
     * elapsedRealtime at the start of a download, and 0 otherwise. loadFenrevio's onComplete uses
     * it to measure latency and then resets it.
     */
    public long loadStartTime = 0L;
    /**
     * onResume installs it as the static EICookieSender.callback before each send.
     */
    public EICookieSender.Callback analyticsCallback = new EICookieCallback(this);
    /**
     * Set when the preview's OK button took the selected fenrevio.
     */
    public boolean isFenrevioChosen = false;
    /**
     * The first desktop the chosen fenrevio wrote (its load's workspace), where imported items go.
     */
    public Workspace firstWorkspace;

    /**
     * The fenrevio view's host. Skipping chooses no fenrevio (id 0), so resumeSelectedFenrevio
     * applies the default one after the next step.
     */
    public static class FenrevioCallback implements FenrevioSelectionCallback {
        public final BrineLorActivity activity;

        public FenrevioCallback(BrineLorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void skipFenrevioSelection() {
            // An id of 0 fails the nonzero check of the download branch in resumeSelectedFenrevio.
            // Unless the referrer entry also has id 0, the default fenrevio is therefore applied.
            activity.selectedDefaultFenrevio = new FenrevioEntry(0L, new ArrayList<>(), new ArrayList<>(), null);
            activity.isFenrevioChosen = false;
            activity.showNextStep();
        }
    }

    /**
     * The step after the fenrevio choice: the chosen fenrevio is loaded (or, with none chosen, the
     * default one), and its end shows the next page (the icon tutorial, or the default home
     * setting after the default one).
     */
    public final void showNextStep() {
        resumeSelectedFenrevio();
    }

    /**
     * The app import step, between the icon tutorial and [next] (the default home setting): when
     * the wizard found other launchers (wizardState.otherLaunchers), their list offers to import
     * one, and the items of the one tapped (its desktop, dock and folder items, read by
     * ItemExtractorFromOtherLauncherInfo through the previous-item loader) join the first desktop;
     * the last row (no provider: "no needed import") imports nothing. With no launcher found,
     * [next] follows at once.
     */
    public final void showImportStep(Fragment next) {
        List<OtherLauncherSelectView.LauncherInfo> launchers = this.wizardState.otherLaunchers;
        // firstWorkspace is set only when a load in loadFenrevio completes, so without a loaded
        // workspace there is nowhere to put imported items. Example: an empty launcher list shows
        // next immediately.
        if (launchers == null || launchers.isEmpty() || this.firstWorkspace == null) {
            BrineLorUtils.Companion.replaceFragment(this, next, true, null);
            return;
        }
        // Pops the top back-stack entry so the import list is shown over the wizard stack in its
        // place.
        getSupportFragmentManager().popBackStack();
        // Looked up by id rather than through the wizardStack field, so the list can still be
        // attached after removeWizardView has nulled that field.
        ViewGroup stack = findViewById(R.id.wizard_stack);
        OtherLauncherSelectView selectView = new OtherLauncherSelectView(this);
        selectView.setOrientation(LinearLayout.VERTICAL);
        // Copies the list so the extra row is not appended to wizardState.otherLaunchers itself.
        List<OtherLauncherSelectView.LauncherInfo> rows = new ArrayList<>(launchers);
        rows.add(new OtherLauncherSelectView.LauncherInfo(null, null));
        selectView.setList(rows);
        // The list is removed before the fragment is replaced; otherwise it would stay on top of
        // the next page.
        Runnable toNext = () -> {
            stack.removeView(selectView);
            BrineLorUtils.Companion.replaceFragment(this, next, true, null);
        };
        selectView.setOnLauncherInfoClickListener(info -> {
            // The trailing row with no provider, and any launcher reported unavailable, skip
            // straight to the next page without loading anything.
            if (!info.isAvailable()) {
                toNext.run();
                return;
            }
            // The load is asynchronous. toNext runs only in its callback, so the list stays up
            // until the imported items have been placed and saved.
            PreviousItemLoader.load(this, new ItemExtractorFromOtherLauncherInfo(Collections.singletonList(info), new AllApps()), this.firstWorkspace, items -> {
                addImportedItems(items);
                toNext.run();
                return kotlin.Unit.INSTANCE;
            });
        });
        stack.addView(selectView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The other launcher's items (page -2; a folder with its children) take the free cells of the
     * first desktop's panels, in order, and are stored; what finds no free cell is left out.
     */
    public final void addImportedItems(List<? extends PreviousItem> items) {
        ItemDao itemDao = LauncherApplication.getInstance2().getItemDao();
        for (PreviousItem previous : items) {
            // Only non-header items on page -2 are imported. For example, an item on page 0 or a
            // header row is passed over.
            if (previous.isHeaderItem() || previous.getItemPage() != -2) continue;
            // A plain shortcut or folder (with copies of its children) of the other launcher's item.
            CellItem item = (CellItem) ((AbsItem) previous).newCopy();
            // A fresh 1x1 rect for each item, so items never share one rect instance after it is
            // moved.
            CellRect cellRect = new CellRect(0, 0, 1, 1);
            // findEmptyCells fills this pair with the column and row of a free cell.
            int[] cell = new int[2];
            // Panels are tried in child order, and the first one with a free cell takes the item.
            // If every panel is full, the item is dropped without being saved.
            for (Panel panel : this.firstWorkspace.getDesktop().children(Panel.class)) {
                if (panel.findEmptyCells(cellRect, cell)) {
                    cellRect.moveTo(cell[0], cell[1]);
                    item.setCellRect(cellRect);
                    panel.addChild(item);
                    // Saves the item and, for a folder, every child under it, so the whole subtree
                    // is stored.
                    ModelTreeUtil.traverse(item, (traverseContext, added) -> itemDao.save(added));
                    break;
                }
            }
        }
    }

    /**
     * The pending EICookieSender callback: EICookieListener starts this activity's wizard when
     * cookie generation ends.
     */
    public static class WizardReadyListener implements BrineLorWizardController.WizardCallback {
        public final BrineLorActivity activity;
        /**
         * Set once notifyReady has run the first step, so it runs at most once.
         */
        public boolean handled = false;

        public WizardReadyListener(BrineLorActivity activity) {
            this.activity = activity;
        }
    }

    public static class EICookieCallback implements EICookieSender.Callback {
        public final BrineLorActivity activity;

        public EICookieCallback(BrineLorActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Icon-caching work used only for downloaded fenrevios. It wires the item-to-cache-key map and
     * the converted icons into an IconCache, and gives the same workspace as both current and
     * target.
     */
    public class CachedIconsWork extends IconCacheTask {
        public final Map<AbsItem, IconCache.CacheKey> itemIcons2;
        public final Map<String, com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioSource> convertedIcons;

        public CachedIconsWork(Map<AbsItem, IconCache.CacheKey> itemIcons, Map<String, com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioSource> convertedIcons, Workspace currentWorkspace, Workspace targetWorkspace, IconCacheTask.ProgressCallback progressCallback) {
            super(currentWorkspace, targetWorkspace, null, progressCallback);
            this.itemIcons2 = itemIcons;
            this.convertedIcons = convertedIcons;
            // Both itemIcons2 and the inherited itemIcons point at the same map passed in.
            this.itemIcons = itemIcons;
            File cacheDir = com.quabevik.aqua.launcher.app.shrunk.e_2.fenrevioDownloadDir(BrineLorActivity.this);
            // Icons come from the launcher's icon manager. Missing ones are fetched by an
            // IconDownloader writing into the directory resolved for this activity.
            this.iconCache = new IconCache(LauncherApplication.getInstance2().getIconManager(), new IconDownloader(cacheDir), convertedIcons);
        }
    }

    /**
     * A placeholder IconCacheTask with no workspaces or callback. Non-download and default loads
     * use it so their work chain still begins with an icon step.
     */
    public class DefaultWork extends IconCacheTask {
        public DefaultWork() {
            super(null, null, null, null);
        }
    }

    /**
     * Any previous fenrevio view is removed first, so the stack holds at most one. After
     * removeWizardView the stack is null and nothing is attached.
     */
    public final void addWizardView() {
        ClearableView clearableView = this.wizardView;
        if (clearableView != null) {
            ViewGroup viewGroup = this.wizardStack;
            if (viewGroup != null) {
                viewGroup.removeView(((BrineLorFenrevioView) clearableView).getView());
                // wizardView is cleared only when the stack exists. With a null stack the old view
                // stays referenced, but it is replaced below anyway.
                this.wizardView = null;
            }
        }
        // The loaded callback receives false when there are no groups to show, and then skips the
        // choice through a new FenrevioCallback.
        BrineLorFenrevioView fenrevioView = new BrineLorFenrevioView(this, this.wizardState, new FenrevioCallback(this), loaded -> {
            // Without homepack groups to show there is nothing to choose, so the choice is skipped.
            if (!loaded) new FenrevioCallback(this).skipFenrevioSelection();
            return kotlin.Unit.INSTANCE;
        });
        this.wizardView = fenrevioView;
        ViewGroup viewGroup = this.wizardStack;
        if (viewGroup != null) {
            viewGroup.addView(fenrevioView.getView());
        }
    }

    /**
     * There are three cases. If the selected entry is the one named by the referrer, it loads from
     * the referrer's package or else by its id. Any other entry with a nonzero id is downloaded.
     * Otherwise, including an id of 0, the default fenrevio is applied.
     */
    public final void resumeSelectedFenrevio() {
        FenrevioEntry fenrevioEntry = this.selectedDefaultFenrevio;
        if (fenrevioEntry == null) {
            return;
        }
        // Passing false shows the restriction-check message rather than the loading message.
        showProgress(false);
        Referrer referrer = this.wizardState.referrer;
        FenrevioEntry fenrevioEntry2 = this.wizardState.fenrevioEntry;
        // The referrer branch is taken only when the selected entry has the same id as the entry
        // fetched for the referrer.
        if (referrer != null && fenrevioEntry2 != null && fenrevioEntry2.id == this.selectedDefaultFenrevio.id) {
            String str = referrer.packageName;
            if (str != null) {
                try {
                    // Set before the load, so the requestInstall inside loadFenrevioFromPackage
                    // reports this id.
                    this.currentFenrevioId = this.selectedDefaultFenrevio.id;
                    loadFenrevioFromPackage(str, false);
                } catch (PackageManager.NameNotFoundException e) {
                    ErrorLogger.logError(e);
                    // The referrer's package is not installed, so the default fenrevio is applied
                    // instead.
                    showFallbackWizard(false);
                }
            } else {
                // Here the id is set after the call, but loadFenrevioById reports its own parsed
                // id, so the order does not change what is logged.
                loadFenrevioById(String.valueOf(this.selectedDefaultFenrevio.id), false);
                this.currentFenrevioId = this.selectedDefaultFenrevio.id;
            }
        } else if (fenrevioEntry != null && fenrevioEntry.id != 0) {
            this.currentFenrevioId = fenrevioEntry.id;
            // Example: entry id 42 starts a FenrevioInstaller for "42", and its install is
            // reported under IW_THM with "42" as the value.
            loadFenrevio(new FenrevioInstaller(this, String.valueOf(this.currentFenrevioId), false), false);
            new BrineLorUtils().requestInstall(this, this.currentFenrevioId, UltConst.Key.IW_THM.getValue(), String.valueOf(this.currentFenrevioId));
        } else {
            showFallbackWizard(false);
        }
    }

    public final void loadFenrevioById(String str, boolean installOnlyFenrevio) {
        // Stays -1 when the string is not a decimal long. Example: "abc" still starts the load,
        // but the install is reported with id -1.
        long id = -1;
        // Loading starts before the id is parsed, so a malformed id does not stop the load.
        loadFenrevio(new FenrevioInstaller(this, str, installOnlyFenrevio), installOnlyFenrevio);
        try {
            id = Long.parseLong(str);
        } catch (NumberFormatException e) {
            ErrorLogger.logWarning(e);
        }
        new BrineLorUtils().requestInstall(this, id, UltConst.Sec.IW_SKP.getValue(), str);
    }

    public final void loadFenrevioFromPackage(String packageName, boolean installOnlyFenrevio) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package is missing. Loading and reporting then
        // never start, and callers catch it.
        Context context = createPackageContext(packageName, 0);
        loadFenrevio(new LocalFenrevioLoader(this, context), installOnlyFenrevio);
        new BrineLorUtils().requestInstall(this, this.currentFenrevioId, UltConst.Sec.IW_SKP.getValue(), packageName);
    }

    public final void loadFenrevio(final FenrevioSource source, final boolean installOnlyFenrevio) {
        if (source instanceof FenrevioInstaller) {
            // Only downloads are timed. Other sources leave loadStartTime at 0, so no latency is
            // logged for them.
            this.loadStartTime = SystemClock.elapsedRealtime();
        }
        // A failure goes to handleLoadError. Completion reads the results map and builds the
        // follow-up work chain.
        source.onResult(new SequentialWorkExecuter.WorkListener() {
            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    ErrorLogger.logError(throwable);
                }
                BrineLorActivity.handleLoadError(BrineLorActivity.this, source, installOnlyFenrevio);
            }

            @Override
            public void onComplete(SequentialWorkExecuter.WorkState workState) {
                IconCacheTask iconCacheTask;
                // loadStartTime is set only for FenrevioInstaller sources, so latency is logged
                // only for downloads. Resetting it to 0 keeps a later local load from reporting a
                // stale time.
                if (BrineLorActivity.this.loadStartTime != 0) {
                    // Download latency in seconds, reported in buckets
                    long secSeconds = (SystemClock.elapsedRealtime() - BrineLorActivity.this.loadStartTime) / 1000;
                    // Integer seconds are bucketed. Example: 7.9 s becomes 7 and logs "6_10"; 30
                    // logs "21_30"; 31 logs "30_over"; a negative value logs an empty string.
                    String latency = 0 <= secSeconds && secSeconds < 6 ? "0_5" : 6 <= secSeconds && secSeconds < 11 ? "6_10" : 11 <= secSeconds && secSeconds < 21 ? "11_20" : 21 <= secSeconds && secSeconds < 31 ? "21_30" : secSeconds > 30 ? "30_over" : "";
                    UltTracker.logEventKey(BrineLorActivity.this, UltConst.PageType.INSTALL_WIZARD, UltConst.EventName.THEME_DL, UltConst.Key.LATENCY, latency);
                    BrineLorActivity.this.loadStartTime = 0L;
                }
                BrineLorActivity brineLorActivity = BrineLorActivity.this;
                FenrevioSource fenrevioSource = source;
                boolean z = installOnlyFenrevio;
                Objects.requireNonNull(brineLorActivity);
                // Every result is read by its string key. A null results map gives null for every
                // value.
                Workspace workspace = workState.results == null ? null : (Workspace) workState.results.get("workspace");
                // Recorded so that the later import step knows which desktop should receive the
                // other launcher's items.
                brineLorActivity.firstWorkspace = workspace;
                Set systemAppPackageNames = workState.results == null ? null : (Set) workState.results.get("system_app_package_names");
                List newFakePackageData = workState.results == null ? null : (List) workState.results.get("new_fake_package_data");
                Map myIcons = workState.results == null ? null : (Map) workState.results.get("myicons");
                AppSettingsState appSettingsState = workState.results == null ? null : (AppSettingsState) workState.results.get("workspace_display_options");
                Map convertedIconInfos = workState.results == null ? null : (Map) workState.results.get("converted_icon_infos");
                FakeItemData.SystemAppKind.CachedActivityInfo cachedActivityInfo = workState.results == null ? null : (FakeItemData.SystemAppKind.CachedActivityInfo) workState.results.get("cached_activity_info");
                // Unboxed to a primitive, then passed to SettingValueUpdater below.
                boolean hasFreeProhibitedItems = (Boolean) (workState.results == null ? null : workState.results.get("has_free_prohibited_items"));
                SequentialWorkExecuter sequentialWorkExecuter = new SequentialWorkExecuter();
                if (fenrevioSource instanceof FenrevioInstaller) {
                    androidx.room.e_2 progressCallback = androidx.room.e_2.F;
                    // The same workspace serves as both current and target, so icons are cached in
                    // place.
                    iconCacheTask = brineLorActivity.new CachedIconsWork(myIcons, convertedIconInfos, workspace, workspace, progressCallback);
                } else {
                    iconCacheTask = brineLorActivity.new DefaultWork();
                }
                // The false flag here is the one difference from the default path in
                // applyDefaultHomeSettings, which passes true.
                FenrevioMerger fenrevioMerger = new FenrevioMerger(brineLorActivity, LauncherApplication.getInstance2().getIconManager(), false);
                ArrayList<AbsItem> arrayList = new ArrayList<>();
                // The desktop's panels: the merger's desktop snapshot and the icon tutorial's
                // panels (TutorialIconData.listDesktopItem) are both these.
                for (AbsItem panel : workspace.getDesktop().children()) {
                    arrayList.add(panel);
                }
                // An id already in the wizard state wins over the source's own id, so a fenrevio
                // chosen by intent keeps its id even when it is loaded from a package.
                String str = brineLorActivity.wizardState.fenrevioId;
                // Falls back to the source's own id only when the wizard state has none.
                if (str == null && fenrevioSource != null) {
                    str = fenrevioSource.getFenrevioId();
                }
                // The merger also works on a single workspace in place, with both references set
                // to it.
                fenrevioMerger.currentWorkspace = workspace;
                fenrevioMerger.targetWorkspace = workspace;
                fenrevioMerger.snapshotItems(arrayList, workspace.getDock());
                fenrevioMerger.workspaceId = str;
                fenrevioMerger.fakePackages = newFakePackageData;
                fenrevioMerger.excludedPackageNames = systemAppPackageNames;
                // The same display options are set on the merger and handed to
                // FenrevioSetupListener below.
                AppSettingsState displayOptions = fenrevioMerger.viewRefresher = appSettingsState;
                // Works are added in this order: icon caching, merge, optional trim, settings
                // update.
                sequentialWorkExecuter.addWork(iconCacheTask);
                sequentialWorkExecuter.addWork(fenrevioMerger);
                // The trim task runs only when a fenrevio id is known and is a plain decimal
                // number.
                Long trimId = str == null ? null : kotlin.text.StringsKt.toLongOrNull(str);
                if (trimId != null) {
                    sequentialWorkExecuter.addWork(new ScheduleTrimTask(brineLorActivity, trimId));
                }
                sequentialWorkExecuter.addWork(new SettingValueUpdater(brineLorActivity, hasFreeProhibitedItems));
                // The listener gets the panel list, the merger and the loading context, so it can
                // finish the setup after the chain ends.
                sequentialWorkExecuter.workListener = new FenrevioSetupListener(brineLorActivity, arrayList, fenrevioMerger, displayOptions, fenrevioSource, workspace, cachedActivityInfo, z);
                sequentialWorkExecuter.execute();
            }
        });
    }

    /**
     * Non-download sources that fail get a bare workspace built here, and the activity then
     * finishes. A failed download marks loadFailed and falls back to the bundled default fenrevio.
     */
    public static void handleLoadError(BrineLorActivity activity, FenrevioSource fenrevioSource, boolean installOnlyFenrevio) {
        // A null source or a download failure takes the else branch. Only a non-download source
        // builds the minimal workspace.
        if (fenrevioSource != null && !(fenrevioSource instanceof FenrevioInstaller)) {
            // Build a minimal workspace: empty panels and an app drawer shortcut in the dock
            SystemUtil.showShortToast(activity, R.string.fenrevio_import_failed_msg);
            ItemDao itemDao = LauncherApplication.getInstance2().getItemDao();
            Workspace workspace = new Workspace(new Desktop(), new Dock());
            AbsItemContainer desktop = workspace.getDesktop();
            AbsItemContainer dock = workspace.getDock();
            // The desktop and dock are saved before their children are added and saved.
            itemDao.save(desktop);
            itemDao.save(dock);
            // Five empty panels, each sized from the user's desktop grid preferences.
            for (int i = 0; i < 5; i++) {
                Panel panel = new Panel();
                panel.setGridSize(LauncherPrefsKeys.desktopGridNumXCells.getValue(activity).intValue(), LauncherPrefsKeys.desktopGridNumYCells.getValue(activity).intValue());
                desktop.addChild(panel);
                itemDao.save(panel);
            }
            ShortcutItem shortcutItem = new ShortcutItem();
            shortcutItem.setOriginalTitle("Apps");
            CellRect cellRect = shortcutItem.getCellRect();
            cellRect.set(0, 0, 1, 1);
            shortcutItem.setCellRect(cellRect);
            shortcutItem.setOriginalIcon(new Icon.ResourceIcon(activity, R.drawable.ic_action_appdrawer));
            // The single dock shortcut carries this app's command intent for opening the app
            // drawer.
            shortcutItem.setOriginalIntent(new Intent("com.quabevik.aqua.launcher.home.intent.action.SHOW_APPDRAWER").addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND"));
            dock.addChild(shortcutItem);
            itemDao.save(shortcutItem);
            new BrineLorUtils().requestInstall(activity, activity.currentFenrevioId, UltConst.Key.IW_ERR.getValue(), UltConst.Slk.NO_SDCARD.getValue());
            // Goes through the overridden finish, which logs completion, schedules workers and
            // starts home.
            activity.finish();
        } else {
            activity.loadFailed = true;
            // The installOnlyFenrevio flag is carried through to the default fenrevio's load.
            activity.showFallbackWizard(installOnlyFenrevio);
        }
    }

    public final void showFallbackWizard(boolean installOnlyFenrevio) {
        // The flag goes through as the first argument, and true as the second, which is what
        // FenrevioLoadListener receives.
        applyDefaultHomeSettings(installOnlyFenrevio, true);
        new BrineLorUtils().requestInstall(this, this.currentFenrevioId, UltConst.Key.IW_ERR.getValue(), UltConst.Slk.LOCAL.getValue());
    }

    public final void removeWizardView() {
        ViewGroup viewGroup = this.wizardStack;
        if (viewGroup == null) {
            return;
        }
        // Clears every child, including the fenrevio view, then drops the reference so later calls
        // find nothing attached.
        viewGroup.removeAllViews();
        this.wizardStack = null;
    }

    /**
     * A priority fenrevio id overrides everything else in the intent and only triggers a fetch. An
     * id that does not parse yields null, and nothing is fetched.
     */
    public final void handleIntent(Intent intent) {
        boolean fenrevioIdChanged;
        String priorityFenrevioIdExtra = intent.getStringExtra("priorityFenrevioId");
        String fenrevioId = intent.getStringExtra("fenrevioId");
        String packageName = intent.getStringExtra("packageName");
        // Once this extra is present, fenrevioId and packageName are ignored even when the
        // priority id does not parse.
        if (priorityFenrevioIdExtra != null) {
            Long priorityFenrevioId = kotlin.text.StringsKt.toLongOrNull(priorityFenrevioIdExtra);
            if (priorityFenrevioId != null) {
                // The fetched entry becomes the wizard's default entry (see the fenrevio view).
                new FenrevioEntryFetcherForLiveOps().fetch(priorityFenrevioId, entry -> {
                    this.wizardState.fenrevioEntry = entry;
                    return kotlin.Unit.INSTANCE;
                });
            }
            return;
        }
        TimberLog.d("BrineLor", "handleIntent, \n\tintent=" + intent.toUri(0) + "\tdownloadFenrevioId=" + fenrevioId + "\tfenrevioPackageName=" + packageName);
        boolean loadedFromPackage = false;
        // A change means a non-null extra that differs from the stored one. Example: stored "10"
        // with intent "10" is no change, "11" is a change, and a missing extra never counts.
        if (fenrevioId == null || fenrevioId.equals(this.wizardState.fenrevioId)) {
            fenrevioIdChanged = false;
        } else {
            fenrevioIdChanged = true;
        }
        boolean packageNameChanged = (packageName == null || packageName.equals(this.wizardState.packageName)) ? false : true;
        if (!fenrevioIdChanged && !packageNameChanged) {
            return;
        }
        ProgressDialog progressDialog = this.progressDialog;
        // While a progress dialog is showing, the intent is dropped and the state is left
        // unchanged, so the same intent would count as a change later.
        if (!(progressDialog != null && progressDialog.isShowing())) {
            this.wizardState.fenrevioId = fenrevioId;
            this.wizardState.packageName = packageName;
            // The package is tried first. If it loads, the id is not loaded as well.
            if (packageName != null) {
                try {
                    // Before a new load, the controller is released if it cannot proceed.
                    if (!this.wizardController.canProceed()) {
                        this.wizardController.release();
                    }
                    // Loaded with installOnlyFenrevio set to true, so a failed download falls back
                    // with the loading-message variant.
                    loadFenrevioFromPackage(packageName, true);
                    loadedFromPackage = true;
                } catch (PackageManager.NameNotFoundException e) {
                    ErrorLogger.logError(e);
                }
            }
            if (!loadedFromPackage && fenrevioId != null) {
                if (!this.wizardController.canProceed()) {
                    this.wizardController.release();
                }
                loadFenrevioById(fenrevioId, true);
            }
        }
    }

    public final void dismissProgress() {
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            // The reference is cleared right after dismissal, so a later showProgress or
            // dismissProgress does not touch a closed dialog.
            DialogUtils.dismissDialog(progressDialog);
            this.progressDialog = null;
        }
    }

    /**
     * mainContainer is null only before onCreate sets it up or after onDestroy. In that case the
     * default fenrevio is applied instead of showing the wizard.
     */
    public final void startWizard() {
        if (this.mainContainer == null) {
            showFallbackWizard(false);
            return;
        }
        ViewGroup viewGroup = this.wizardStack;
        if (viewGroup != null) {
            viewGroup.setVisibility(View.VISIBLE);
        }
        BrineLorWizardController brineLorWizardController = this.wizardController;
        // Marked attached before notifyReady, so the controller knows the wizard is in place when
        // it starts the first step.
        brineLorWizardController.attached = true;
        brineLorWizardController.notifyReady();
        UltTracker.logSection(this, UltConst.PageType.INSTALL_WIZARD, UltConst.Sec.IW_STRT);
        // Records whether this app was already the default home when the wizard began. The return
        // skips only the not-set log.
        if (SystemUtil.isDefaultLauncher(this)) {
            UltTracker.logEventDefault(this, UltConst.PageType.INSTALL_WIZARD, UltConst.EventName.DEFAULT_HOME_SET_AT_BEGIN, UltConst.Key.SET);
            return;
        }
        DefaultHomeAttractionView.LayoutType currentHomeType = LauncherApplication.HomeSettingsHelper.getCurrentHomeType(this);
        // Logs the current home layout type, or "exception" when none could be determined.
        UltTracker.logEventKey(this, UltConst.PageType.INSTALL_WIZARD, UltConst.EventName.DEFAULT_HOME_SET_AT_BEGIN, UltConst.Key.NOT_SET, currentHomeType != null ? currentHomeType.name() : "exception");
    }

    public final void showProgress(boolean installOnlyFenrevio) {
        dismissProgress();
        ProgressDialog progressDialog = new ProgressDialog(this);
        this.progressDialog = progressDialog;
        // Not cancelable by back or by an outside touch, so only dismissProgress closes it.
        progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        // A true flag shows the loading message; false shows the restriction-check message used by
        // resumeSelectedFenrevio.
        if (installOnlyFenrevio) {
            this.progressDialog.setMessage(getResources().getString(R.string.fenrevio_loading_progress));
        } else {
            this.progressDialog.setMessage(getResources().getString(R.string.fenrevio_check_restrict_progress));
        }
        DialogUtils.showDialog(this.progressDialog);
    }

    /**
     * The first flag only reaches handleLoadError on failure. The second is what
     * FenrevioLoadListener receives, and showFallbackWizard always passes true for it.
     */
    public final void applyDefaultHomeSettings(final boolean currentStep, final boolean installOnlyFenrevio) {
        // These prefs are written before loading starts, so they stay set even when the default
        // fenrevio fails to load.
        SKIP_INSTALL_WIZARD_PREF.setValue(this, Boolean.TRUE);
        LauncherPrefsKeys.ReferrerPrefs.isNeededDefaultHomeSettingDialogInHome.setValue(this, Boolean.TRUE);
        // Both arguments are this activity, so the bundled default fenrevio is read from this
        // app's own package.
        final LocalFenrevioLoader localFenrevioLoader = new LocalFenrevioLoader(this, this);
        localFenrevioLoader.onResult(new SequentialWorkExecuter.WorkListener() {
            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    ErrorLogger.logError(throwable);
                }
                BrineLorActivity.this.dismissProgress();
                // Dismissing the progress dialog and clearing isLoading happen on both outcomes,
                // before anything else.
                BrineLorActivity.this.isLoading = false;
                // The source here is a LocalFenrevioLoader, so a failed fallback takes the
                // minimal-workspace branch and finishes instead of retrying the fallback again.
                BrineLorActivity.handleLoadError(BrineLorActivity.this, localFenrevioLoader, currentStep);
            }

            @Override
            public void onComplete(SequentialWorkExecuter.WorkState workState) {
                BrineLorActivity.this.dismissProgress();
                BrineLorActivity.this.isLoading = false;
                BrineLorActivity brineLorActivity = BrineLorActivity.this;
                FenrevioSource fenrevioSource = localFenrevioLoader;
                boolean z = installOnlyFenrevio;
                Workspace workspace = workState.results == null ? null : (Workspace) workState.results.get("workspace");
                Set systemAppPackageNames = workState.results == null ? null : (Set) workState.results.get("system_app_package_names");
                List newFakePackageData = workState.results == null ? null : (List) workState.results.get("new_fake_package_data");
                AppSettingsState appSettingsState = workState.results == null ? null : (AppSettingsState) workState.results.get("workspace_display_options");
                SequentialWorkExecuter sequentialWorkExecuter = new SequentialWorkExecuter();
                // The default load caches no icons through CachedIconsWork; the placeholder keeps
                // the chain's first slot.
                DefaultWork defaultWork = brineLorActivity.new DefaultWork();
                FenrevioMerger fenrevioMerger = new FenrevioMerger(brineLorActivity, LauncherApplication.getInstance2().getIconManager(), true);
                ArrayList<AbsItem> arrayList = new ArrayList<>();
                // Every item under the workspace, in tree order, without the workspace itself.
                final Workspace treeRoot = workspace;
                // Unlike loadFenrevio, which snapshots only the desktop's direct children, this
                // takes every item under the workspace, including the dock and folder contents.
                ModelTreeUtil.traverse(treeRoot, (traverseContext, item) -> {
                    if (item != treeRoot) {
                        arrayList.add(item);
                    }
                });
                String fenrevioId = brineLorActivity.wizardState.fenrevioId;
                // The wizard state's id wins, and the loader's id is used only when that is null.
                String str = fenrevioId == null ? fenrevioSource.getFenrevioId() : fenrevioId;
                fenrevioMerger.currentWorkspace = workspace;
                fenrevioMerger.targetWorkspace = workspace;
                fenrevioMerger.snapshotItems(arrayList, workspace.getDock());
                fenrevioMerger.workspaceId = str;
                fenrevioMerger.fakePackages = newFakePackageData;
                fenrevioMerger.excludedPackageNames = systemAppPackageNames;
                fenrevioMerger.viewRefresher = appSettingsState;
                sequentialWorkExecuter.addWork(defaultWork);
                sequentialWorkExecuter.addWork(fenrevioMerger);
                // The settings update always receives true on the default path.
                sequentialWorkExecuter.addWork(new SettingValueUpdater(brineLorActivity, true));
                sequentialWorkExecuter.workListener = new FenrevioLoadListener(brineLorActivity, brineLorActivity, z, fenrevioSource);
                sequentialWorkExecuter.execute();
            }
        });
    }

    @Override
    public void finish() {
        // super.finish runs first; the logging, scheduling and home launch follow while the
        // activity is finishing.
        super.finish();
        UltTracker.logEventDefault(this, UltConst.PageType.INSTALL_WIZARD, UltConst.EventName.COMPLETE_INSTALL, UltConst.Key.IW_CPL);
        UltTracker.logEventSlk(this, UltConst.PageType.INSTALL_WIZARD, UltConst.EventName.DEFAULT_HOME, UltConst.Key.DF_A_IW, SystemUtil.isDefaultLauncher(this) ? UltConst.Slk.ON : UltConst.Slk.OFF);
        TelvaTraHelper.initTelvaTraDefaults(this);
        // The daily log (DailyLogWorker) runs once a day from the first run on, queued as the quick-tool worker is.
        androidx.work.WorkManager.getInstance(this).enqueueUniquePeriodicWork("daily_log_worker", androidx.work.ExistingPeriodicWorkPolicy.KEEP,
                new androidx.work.PeriodicWorkRequest.Builder(jp.co.weltalin.android.kisekae.worker.DailyLogWorker.class, 1L, java.util.concurrent.TimeUnit.DAYS).build());
        // So do the service-notice fetch, the default-home reminders, the usage tips (their schedule()) and
        // the optimize notification (while the high-memory action is NOTIFICATION, the default).
        jp.co.weltalin.android.kisekae.worker.ServiceNoticeFetchWorker.schedule(this);
        new jp.co.weltalin.android.kisekae.notification.optimize.NotificationHelper(this).startNotification();
        jp.co.weltalin.android.kisekae.notification.setting.home.DefaultHomeSettingNotificationWorker.schedule(this);
        jp.co.weltalin.android.kisekae.notification.notify.use.worker.UsageNotificationWorker.schedule(this);
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            // Restricting the home intent to this package opens this launcher's home rather than a
            // chooser or another launcher.
            intent.setPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("is_start_from_other_app", false);
            intent.putExtra("start_edit_home", false);
            LauncherUtils.startIntent(this, intent, false, null);
        } catch (Exception e) {
            // A failed launch is only logged, so finish still completes.
            ErrorLogger.logException(e);
        }
    }

    /**
     * super is not called, so back never closes the wizard. At most it hides the fenrevio preview.
     */
    @Override
    public void onBackPressed() {
        // Logs the step the back press came from, e.g. "step_2".
        UltTracker.logEventKey(this, UltConst.PageType.INSTALL_WIZARD, UltConst.EventName.TUTORIAL_BACK_PRESS, UltConst.Key.FROM, TextBuilders.startBuilder("step_").append(this.currentStep).toString());
        ViewGroup viewGroup = this.wizardStack;
        // The preview is hidden only while the wizard stack still has children.
        if (viewGroup != null && viewGroup.getChildCount() != 0) {
            ClearableView clearableView = this.wizardView;
            if (clearableView != null) {
                ((BrineLorFenrevioView) clearableView).hidePreview();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Finishes only the first repeat in this process; the rest of onCreate still runs after
        // finish is requested.
        if (LauncherPrefsKeys.hasAlreadyFinishedTutorial.getValue(this).booleanValue() && !tutorialRepeatHandled) {
            tutorialRepeatHandled = true;
            com.quabevik.aqua.launcher.app.shrunk.a_2.logNonFatal(new RuntimeException("Tutorial is repeating."));
            finish();
        }
        FragmentManager manager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        // The description fragment is added over the whole content area before the wizard layout
        // is set.
        transaction.add(android.R.id.content, new FirstDescriptionFragment());
        transaction.commit();
        boolean containsKey;
        // When a choice was saved, it is restored and the referrer flow below is not started
        // again.
        if (bundle != null && bundle.getParcelable("selectedDefaultFenrevio") != null) {
            this.selectedDefaultFenrevio = (FenrevioEntry) bundle.getParcelable("selectedDefaultFenrevio");
            containsKey = true;
        } else {
            containsKey = false;
        }
        setContentView(R.layout.fenrevio_install_wizard);
        Handler handler = new Handler();
        BrineLorWizardController brineLorWizardController = new BrineLorWizardController(this, handler, this.wizardState);
        this.wizardController = brineLorWizardController;
        if (!containsKey) {
            brineLorWizardController.callback = this.controllerListener;
            brineLorWizardController.released = false;
            // With no stored install referrer there is nothing to fetch, so the controller is
            // marked released and told it is ready at once.
            if (LauncherPrefsKeys.ReferrerPrefs.installReferrer.getValue(this) == null) {
                brineLorWizardController.released = true;
                brineLorWizardController.notifyReady();
            } else {
                ReferrerFetcher referrerFetcher = new ReferrerFetcher(brineLorWizardController.context, new WizardControllerHolder(brineLorWizardController));
                SequentialWorkExecuter sequentialWorkExecuter = new SequentialWorkExecuter();
                // Otherwise the referrer check runs on its own executor. ReferrerCallback handles
                // the result, and the controller keeps the executor as loadTask.
                sequentialWorkExecuter.addWork(referrerFetcher.new ReferrerCheckTask());
                sequentialWorkExecuter.workListener = new ReferrerCallback(referrerFetcher);
                sequentialWorkExecuter.execute();
                brineLorWizardController.loadTask = sequentialWorkExecuter;
            }
        }
        BrineLorWizardController brineLorController22 = this.wizardController;
        Context context;
        // The page loader shares the controller's context and state, and starts out marked loaded
        // and not failed.
        BrineLorController brineLorController23 = new BrineLorController(context = brineLorController22.context, brineLorController22.state, new TaggedRunnable(brineLorController22, 8));
        brineLorController22.pageLoader = brineLorController23;
        brineLorController23.loaded = true;
        brineLorController23.failed = false;
        BrineLorHolder brineLorHolder = new BrineLorHolder(brineLorController23);
        io.reactivex.disposables.CompositeDisposable disposables = brineLorController23.disposables;
        LauncherTask otherLauncherDetector = new LauncherTask(context, 0);
        // Run the detection in the background and deliver the result on the main thread
        disposables.add(new io.reactivex.internal.operators.single.SingleFromCallable<>(otherLauncherDetector).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new androidx.room.c0_2(brineLorHolder, 21), new CallbackDispatcher(brineLorHolder, 21)));
        this.isLoading = true;
        this.stepperView = (BrineLorStepperView) findViewById(R.id.stepper);
        this.mainContainer = (ViewGroup) findViewById(R.id.main_container);
        this.wizardStack = (ViewGroup) findViewById(R.id.wizard_stack);
        PopupLayerView popupLayerView = new PopupLayerView(this, null);
        this.popupLayerView = popupLayerView;
        popupLayerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The popup layer fills the main container and sits above the views already in it.
        this.mainContainer.addView(this.popupLayerView);
        // Scoped to this activity, so the view model survives configuration changes.
        FenrevioInstallViewModel fenrevioInstallViewModel = new androidx.lifecycle.ViewModelProvider(this).get(FenrevioInstallViewModel.class);
        this.viewModel = fenrevioInstallViewModel;
        WizardState wizardState = this.wizardState;
        Objects.requireNonNull(wizardState);
        CallbackInvoker callbackInvoker = new CallbackInvoker(wizardState, 0);
        Objects.requireNonNull(fenrevioInstallViewModel);
        // The view model takes its entries from the shared wizardState through this invoker.
        fenrevioInstallViewModel.setEntryProvider(callbackInvoker);
        this.viewModel.getStep().observe(this, new com.quabevik.aqua.launcher.app.brinelor.LiveDataObserver(this, 0));
        this.viewModel.getNavigate().observe(this, new LiveDataObserver2(this, 4));
        this.viewModel.getSelect().observe(this, new ObserverDispatcher(this, 5));
        this.viewModel.getShow().observe(this, new LiveDataObserver(this, 1));
        UltTracker.logViewForType(this, UltConst.PageType.INSTALL_WIZARD);
        // Runs after the controller exists, because handleIntent may call canProceed and release
        // on it.
        handleIntent(getIntent());
        // Created last. onResume dereferences it, so it must exist before the first resume.
        this.defaultHomeSuggestionController = new DefaultHomeSettingSuggestionDialogController(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewGroup viewGroup = this.mainContainer;
        if (viewGroup != null) {
            // Views are cleared and references dropped in order: main container, fenrevio view,
            // wizard stack, then the controller and any dialog.
            viewGroup.removeAllViews();
            this.mainContainer = null;
        }
        ClearableView clearableView = this.wizardView;
        if (clearableView != null) {
            Objects.requireNonNull(clearableView);
            this.wizardView.removeAllViews();
            this.wizardView = null;
        }
        removeWizardView();
        this.wizardController.release();
        dismissProgress();
        UltTracker.clearSender(UltConst.PageType.INSTALL_WIZARD);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent, which handleIntent reads next.
        setIntent(intent);
        handleIntent(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        new DefaultSettingManager().refreshDefaultSetting(this);
        ProgressDialog progressDialog = this.progressDialog;
        // Skipped entirely while a progress dialog is showing, so no cookie send or default-home
        // check interrupts a load.
        if (!(progressDialog != null && progressDialog.isShowing())) {
            try {
                // The callback is installed before send, so it is in place when cookie generation
                // ends.
                EICookieSender.callback = this.analyticsCallback;
                EICookieSender.send(this, ScreenName.ENTRY_ONBOARDING);
            } catch (Exception e) {
                LauncherApplication.getInstance2();
            }
            // The user came back after making this app the default home, so the dialog closes and
            // the chosen fenrevio is loaded.
            if (this.defaultHomeSuggestionController.getDialogShowing() && SystemUtil.isDefaultLauncher(this)) {
                this.defaultHomeSuggestionController.dismissDialog();
                resumeSelectedFenrevio();
                // The key logged depends on whether the suggestion dialog used the list layout.
                if (this.defaultHomeSuggestionController.isListLayout()) {
                    UltTracker.logEventSlk(this, UltConst.PageType.INSTALL_WIZARD, UltConst.EventName.DEFAULT_HOME, UltConst.Key.IW_1_RDF, UltConst.Slk.OK);
                } else {
                    UltTracker.logEventSlk(this, UltConst.PageType.INSTALL_WIZARD, UltConst.EventName.DEFAULT_HOME, UltConst.Key.IW_1_DF, UltConst.Slk.OK);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under the same key that onCreate checks to restore the choice and skip the
        // referrer flow.
        bundle.putParcelable("selectedDefaultFenrevio", this.selectedDefaultFenrevio);
    }
}
