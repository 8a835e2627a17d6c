/*
 * Lets the user pick a floating launcher theme from two pager tabs, preview it and apply it. Both
 * tabs report a selection through one FloatingItemChangeCallback, which stores it in themeItem and
 * loads its preview image. The confirm button then does one of four things: finishes without a
 * change, opens the fenrevio screenshot popup, asks the user to update the app, or runs the two
 * apply steps on an io thread and finishes through finishWithResult, which restarts the floating
 * launcher. User info updates sync the stored themes to the server and reload the second tab.
 * Every background task goes into disposables, which onDestroy clears.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import app.quasalio.UltTracker;

import android.app.Dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioTimelineScreenshotResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessImageDataResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.apng.ApngDrawable;
import com.quabevik.aqua.launcher.app.controller.FloatingLauncherController;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.LocalQuickAccessStorage;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.ThemeImageLoader;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.FloatingItemChangeCallback;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.FloatingThemeItem;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.FloatingListThemeItem;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.TabItem;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.TabItemLiveFloatingTheme;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.TabItemMyFloatingItem;
import com.quabevik.aqua.launcher.app.service.UserInfo;
import com.quabevik.aqua.launcher.app.wallpaper.DetailFragment;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.view.CustomViewPager;
import com.quabevik.common.ui.view.ViewPagerIndicator;
import com.quabevik.common.art.ActivityResultTemplateFragmentActivity;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.common.ui.dialog.SafeAlertDialogBuilder;
import com.quabevik.common.util.ThreadPoolManager;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.ult.UltConst;

/**
 * Registers itself as a user info listener in onCreate and unregisters in onDestroy, so login and
 * user changes reach onThemeStateChanged while the screen is open.
 */
public class FloatingThemeActivity extends ActivityResultTemplateFragmentActivity implements UserInfo.OnUserInfoUpdateListener {
    /**
     * Loads screenshots of the fenrevio linked to the selected theme and shows them in a popup
     * over the theme screen.
     */
    public class FenrevioLoader {
        public final long fenrevioId;
        /**
         * Also stored in the activity's progressDialog field, so onDestroy can dismiss it if the
         * request is still running.
         */
        public BuzzProgressDialog loadingDialog;

        public FenrevioLoader(long fenrevioId) {
            this.fenrevioId = fenrevioId;
        }

        /**
         * The caller adds the returned Disposable to disposables, so onDestroy cancels a request
         * that has not finished yet.
         */
        public final Disposable loadScreenshots() {
            loadingDialog = new BuzzProgressDialog(FloatingThemeActivity.this);
            progressDialog = loadingDialog;
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(FloatingThemeActivity.this.getString(R.string.loading_related_fenrevio));
            DialogUtils.safeShow(loadingDialog);

            // fetchFenrevioDetails requests only the screenshots field for this one fenrevio id.
            return Single
                    .fromCallable(this::fetchFenrevioDetails)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        DialogUtils.safeDismiss(loadingDialog);

                        // The dialog is dismissed first, so it never stays on screen even when the
                        // late response is dropped here.
                        if (applied) {
                            return;
                        }

                        // An empty list is treated as a failure. A fenrevio with no screenshot
                        // URLs shows nothing at all: no popup and no toast.
                        if (response.size() > 0) {
                            DetailedFenrevioResponse item = response.get(0);

                            List<FenrevioTimelineScreenshotResponse> screenshots = item.getScreenshots();
                            List<String> urls = new ArrayList<>();
                            if (screenshots != null && screenshots.size() > 0) {
                                for(int i = 0 ; i < screenshots.size() ; i++) {
                                    urls.add(screenshots.get(i).getUrl());
                                }
                            }

                            if (!urls.isEmpty()) {
                                // Records the theme, notification source and fenrevio behind the
                                // popup; onDestroy resets this to null.
                                LauncherApplication.getInstance().getFloatingLauncherController().setPendingQuickAccessThemeId(new FloatingLauncherController.PendingQuickAccessInfo(
                                        themeItem.getId(), notificationSource, themeItem.getData().getFenrevio_id()));
                                Bundle args = new Bundle();
                                // The popup reads the fenrevio id, screenshot URLs and preview
                                // bitmap under these argument keys.
                                args.putLong("fenrevio_id", themeItem.getData().getFenrevio_id());
                                args.putStringArray("screenshot_urls", urls.toArray(new String[urls.size()]));
                                ImageView preview = (ImageView) findViewById(R.id.preview);
                                Drawable drawable = preview.getDrawable();
                                // A plain bitmap drawable gives its bitmap and an APNG gives its
                                // base frame; any other drawable passes null to the popup.
                                Bitmap previewBitmapToPassToPopup = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                                        : (drawable instanceof ApngDrawable ? ((ApngDrawable) drawable).getBaseBitmap() : null);
                                args.putParcelable("bitmap", previewBitmapToPassToPopup);

                                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                                // Adding the popup to the back stack makes Back close the popup
                                // and leave the theme screen showing.
                                Fragment fragment = Fragment.instantiate(FloatingThemeActivity.this, DetailFragment.class.getName(), args);
                                fm.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                                        android.R.anim.fade_in, android.R.anim.fade_out);
                                fm.add(R.id.theme_activity_main, fragment, null);
                                fm.addToBackStack(null);
                                fm.commit();
                            }
                        } else {
                            Toast.makeText(FloatingThemeActivity.this, R.string.service_connection_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }, e -> {
                        DialogUtils.safeDismiss(loadingDialog);
                        Timber.d(e);
                        Toast.makeText(FloatingThemeActivity.this, R.string.service_connection_failed,
                                Toast.LENGTH_SHORT).show();
                    });
        }

        /**
         * A blocking network call; loadScreenshots runs it on the io scheduler through
         * fromCallable, never on the main thread.
         */
        public final DetailedFenrevioListResponse fetchFenrevioDetails() {
            return LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getDetailedFenrevio(
                    Collections.singletonList(fenrevioId), "screenshots");
        }
    }

    /**
     * Each TabItem builds its own page view. The view is also the key object that the pager keeps,
     * which is why isViewFromObject compares by identity.
     */
    public class ThemePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public final List<TabItem> pages;
        public final Context context;

        public ThemePagerAdapter(Context context, List<TabItem> pages) {
            this.context = context;
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns no title when there is no page list.
            if (pages == null)
                return null;

            return pages.get(position).getTitle(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabItem pageContent = pages.get(position);

            View v = pageContent.getView(context);
            container.addView(v);
            // The tab is initialised only after its view is attached to the pager.
            pageContent.init(context);

            return v;
        }

        @Override
        public int getCount() {
            // Two tabs in this activity: the live theme tab at index 0 and the user's own items at
            // index 1.
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Intent extra keys; the first carries a theme id to preselect and the last carries the
     * notification source string.
     */
    public static final String EXTRA_FLOATING_ITEM_ID = "extra_floatingItem_id";
    public static final String EXTRAS_FROM_COACHMARK = "extra_from_coachmark";
    public static final String EXTRAS_FROM_NOTI = "extra_from_noti";

    /**
     * -1 means no theme is preselected; onCreate passes this value to the first tab.
     */
    public long floatingItemId = -1;
    public CustomViewPager pager;
    /**
     * The theme last reported by either tab. It stays null until a tab reports a selection, and
     * the confirm handler checks for that case.
     */
    public FloatingListThemeItem themeItem;
    /**
     * The theme id held in settings when the screen opened. Confirm compares it with the selection
     * to decide whether anything changes, and the preview frame uses it for its selected state.
     */
    public long originalThemeId;

    /**
     * Whichever progress dialog was shown last, by the fenrevio loader or by the apply step;
     * onDestroy dismisses it if it is still showing.
     */
    public Dialog progressDialog;

    public UserInfo session;
    /**
     * Whether a sync has already run for the current logged-in state; onThemeStateChanged flips it
     * on login and logout.
     */
    public boolean dataLoaded;

    /**
     * Set only by finishWithResult when the floating launcher is enabled. onDestroy reads it to
     * avoid a second launcher restart, and the fenrevio loader reads it to drop late responses.
     */
    public boolean applied;

    /**
     * False until the first selection, so the first preview loads without a progress dialog; later
     * selections show one.
     */
    public boolean previewLoading;

    /**
     * Non-null when the screen was opened from a notification; confirm then applies even if the
     * selected theme is already the current one.
     */
    public String notificationSource;


    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Runs on the main thread after both apply steps finish; the loaded theme is passed in but
     * only the success path is used.
     */
    public static void onApplyCompleted(FloatingThemeActivity activity, FloatingThemeItem result) {
        activity.showApplySuccess();
    }

    /**
     * Assumes index 1 is the TabItemMyFloatingItem added second in onCreate. After onDestroy sets
     * pager to null, this does nothing.
     */
    public final void refreshPreview() {
        if (pager != null) {
            ThemePagerAdapter adapter = (ThemePagerAdapter) pager.getAdapter();
            TabItemMyFloatingItem previewPage = (TabItemMyFloatingItem) adapter.pages.get(1);
            previewPage.loadMyFloatingItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.floating_theme_activity);

        Intent intent = getIntent();
        if (intent != null) {
            floatingItemId = intent.getLongExtra(EXTRA_FLOATING_ITEM_ID, -1);
            // The coachmark flag is read but its value is not kept.
            intent.getBooleanExtra(EXTRAS_FROM_COACHMARK, false);
            notificationSource = intent.getStringExtra(EXTRAS_FROM_NOTI);
        }

        pager = (CustomViewPager) findViewById(R.id.main_pager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.main_indicator);
        indicator.setViewPager(pager);
        indicator.setTitleStyle(R.layout.item_edit_tab_indicator, false);
        indicator.setIndicatorResource(R.drawable.tab_indicator_icon);
        pager.setIndicatorPagerListener(indicator.getPagerListener());
        pager.setUseRestoreInstanceState(true);
        // Both tabs are kept alive, since the limit covers more than the two pages.
        pager.setOffscreenPageLimit(4);

        List<TabItem> navigations = new ArrayList<TabItem>();

        // One handler serves both buttons, told apart by view id.
        View.OnClickListener onClickListener = view -> {
            if (view.getId() == R.id.confirm) {
                if (themeItem == null) {
                    // With no selection, this finishes without a theme change; the launcher is
                    // still restarted when it is enabled.
                    finishWithResult(false);
                } else {
                    // Example: the original id is 5 and the selection is 5 with no notification
                    // source, so it falls to the final else and finishes without applying.
                    if (notificationSource != null || originalThemeId != themeItem.getId()) {

                        QuickAccessDecoData theme = themeItem.getData();

                        // Bundled themes skip the fenrevio and version checks.
                        boolean isBundleTheme = false;
                        if (theme != null) {
                            // A theme counts as bundled when its data id equals the default
                            // floating item's id.
                            long id = theme.getId();
                            // The program's one bundled theme is the default floating item.
                            List<FloatingThemeItem> bundledThemes = Collections.singletonList(
                                    LauncherApplication.getInstance().getFloatingLauncherController().getDefaultFloatingItem(this));

                            for (FloatingThemeItem bundled : bundledThemes) {
                                if (bundled.getId() == id) {
                                    isBundleTheme = true;
                                    break;
                                }
                            }
                        }

                        if (!isBundleTheme) {
                            // Needs no fenrevio step when no fenrevio is linked (id 0), when it is
                            // not downloadable (anything other than 1), or when it is already the
                            // applied fenrevio. Otherwise the screenshot popup is shown and the
                            // theme is not applied here.
                            boolean isLatestFenrevio = (theme == null) || (theme.getFenrevio_id() == 0) || (theme.getFenrevio_downloadable() != 1) || (LauncherApplication.getInstance().getLatestFenrevioId() == theme.getFenrevio_id());

                            if (!isLatestFenrevio) {
                                final long fenrevioId = theme.getFenrevio_id();

                                final FenrevioLoader fenrevioLoader = new FenrevioLoader(fenrevioId);
                                disposables.add(fenrevioLoader.loadScreenshots());

                                return;
                            } else {

                                // A missing data object gives -1, which passes the version check.
                                // Example: json_version 4 shows the update dialog, while 3
                                // continues to apply.
                                int versionToCheck = (themeItem.getData() != null ? themeItem.getData().getJson_version() : -1);

                                // Themes in a newer format ask the user to update the app.
                                if (versionToCheck > 3) {
                                    // Positive opens this app's store page; negative only cancels
                                    // the dialog. Either way the theme screen stays open and
                                    // nothing is applied.
                                    DialogInterface.OnClickListener onFloatingVersionAlertClickListener = (dialog, which) -> {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                LauncherApplication.getInstance().openStorePage(getPackageName());
                                            } else {
                                                dialog.cancel();
                                            }
                                    };

                                    BuzzAlertDialog.Builder builder = new SafeAlertDialogBuilder(this);

                                    builder.setTitle(R.string.floating_theme_version_check_title);
                                    builder.setMessage(R.string.floating_theme_version_check_msg);
                                    builder.setPositiveButton(R.string.floating_theme_version_check_go_to_update, onFloatingVersionAlertClickListener);
                                    builder.setNegativeButton(R.string.floating_theme_version_check_cancel, onFloatingVersionAlertClickListener);

                                    DialogUtils.safeShow(builder.create());

                                    return;
                                }
                            }
                        }

                        // Cannot be cancelled, so the user cannot leave while settings are half
                        // written; it is also tracked in progressDialog for onDestroy.
                        BuzzProgressDialog applyingDialog = new BuzzProgressDialog(this);
                        progressDialog = applyingDialog;
                        applyingDialog.setCancelable(false);
                        applyingDialog.setMessage(getString(R.string.quick_access_new_theme_applying_msg));

                        // Steps run in this order so the theme id and version are stored
                        // before the result step loads the theme.
                        ApplySettingsCallback settingsStep = new ApplySettingsCallback();
                        ApplyResultCallback resultStep = new ApplyResultCallback();

                        DialogUtils.safeShow(applyingDialog);

                        // Both steps run in one io action. If the settings step throws, the result
                        // step is skipped and the error branch shows a toast; register failures
                        // are caught inside the settings step and do not reach the error branch.
                        disposables.add(Completable.fromAction(() -> { settingsStep.run(); resultStep.run(); })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> {
                                    DialogUtils.safeDismiss(applyingDialog);
                                    // Leads to showApplySuccess, which restarts the launcher with
                                    // the change flag set to true and closes the screen.
                                    onApplyCompleted(this, resultStep.result);
                                }, e -> {
                                    DialogUtils.safeDismiss(applyingDialog);
                                    Timber.w(e);
                                    Toast.makeText(FloatingThemeActivity.this, R.string.service_connection_failed,
                                            Toast.LENGTH_SHORT).show();
                                }));
                    } else {
                        finishWithResult(false);
                    }
                }
            } else if (view.getId() == R.id.cancel) {
                finish();
            }
        };

        findViewById(R.id.cancel).setOnClickListener(onClickListener);
        findViewById(R.id.confirm).setOnClickListener(onClickListener);

        ThemePagerAdapter adapter = new ThemePagerAdapter(this, navigations);

        // Both tabs share this callback, so a selection on either tab replaces the current
        // themeItem and the preview.
        FloatingItemChangeCallback onPageListener = theme -> {
            FloatingThemeActivity.this.themeItem = theme;

            if (theme != null) {
                ImageView previewImageView = (ImageView) findViewById(R.id.preview);
                QuickAccessDecoData item = theme.getData();
                if (item != null) {
                    Map<String, QuickAccessImageDataResponse> images = item.getImages();
                    // Image lookup order is PREVIEW, then LANDING, then STANDARD; if none is
                    // present, the loader receives null image info.
                    QuickAccessImageDataResponse previewInfo = images.get("PREVIEW");
                    if (previewInfo == null) {
                        previewInfo = images.get("LANDING");
                    }
                    if (previewInfo == null) {
                        previewInfo = images.get("STANDARD");
                    }
                    BuzzProgressDialog progressDialog = null;
                    // No dialog for the first selection, because previewLoading is still false
                    // then.
                    if (previewLoading) {
                        progressDialog = new BuzzProgressDialog(this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.quick_access_loading_set_preview));
                    }

                    // The loader runs on the shared general executor, so choosing themes quickly
                    // can start several loads into the same preview view.
                    new ThemeImageLoader(this, previewImageView, item.getImage_base_url(), previewInfo,
                            true, null, progressDialog).executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
                } else {
                    // A theme without data shows the default floating icon.
                    previewImageView.setImageDrawable(getResources().getDrawable(R.drawable.floating_default_icon_normal));
                }

                View previewContainer = findViewById(R.id.preview_container);
                // The frame is marked selected only when the chosen theme differs from the one
                // applied when the screen opened.
                if (originalThemeId != themeItem.getId()) {
                    previewContainer.setSelected(true);
                } else {
                    previewContainer.setSelected(false);
                }

                if (!previewLoading) {
                    previewLoading = true;
                }
            }
        };

        TabItemLiveFloatingTheme floatingPage = new TabItemLiveFloatingTheme(this, onPageListener);
        // Hands the intent's theme id to the live tab; -1 when the intent carried none.
        floatingPage.setPreDefinedItemId(floatingItemId);
        navigations.add(floatingPage);

        TabItemMyFloatingItem previewPage = new TabItemMyFloatingItem(this, onPageListener);
        navigations.add(previewPage);

        pager.setAdapter(adapter);
        // The config progress view is hidden once the adapter is set.
        findViewById(R.id.config_progress).setVisibility(View.GONE);

        // Hides the separator after the last tab.
        indicator.post(() -> {
            View lastTab = indicator.getTabView(indicator.getTitleCount() - 1);

            lastTab.findViewById(R.id.separator_line).setVisibility(View.INVISIBLE);
        });

        // The listener is removed again in onDestroy through the same application UserInfo.
        session = LauncherApplication.getInstance().getUserInfo();
        session.addOnUserInfoUpdatedListener(this);

        // Read once per creation; the confirm and preview checks compare against this value.
        originalThemeId = FloatingSettingsKeys.THEME_ID.getValue(this);

        // Page tracking starts here and ends in onDestroy.
        UltTracker.startPage(this, UltConst.PageType.FLOATING_THEME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing pending tasks keeps their callbacks from touching views after destruction.
        disposables.clear();

        session = LauncherApplication.getInstance().getUserInfo();
        session.removeOnUserInfoUpdatedListener(this);

        // A screen closed without applying still calls finishWithResult(false), so the launcher is
        // restarted without the change flag whenever it is enabled.
        if (!applied) {
            finishWithResult(false);
        }

        // Detaching the listener and adapter before pager is set to null also makes later
        // refreshPreview calls do nothing.
        pager.setIndicatorPagerListener(null);
        pager.setAdapter(null);

        pager = null;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Clears the pending info that the fenrevio loader may have set.
        LauncherApplication.getInstance().getFloatingLauncherController().setPendingQuickAccessThemeId(null);

        UltTracker.endPage(UltConst.PageType.FLOATING_THEME);
    }

    public final void showApplySuccess() {
        // An APNG preview's cache is cleared before the screen closes.
        Drawable shown = ((ImageView) findViewById(R.id.preview)).getDrawable();
        if (shown instanceof ApngDrawable) {
            ((ApngDrawable) shown).clearCache();
        }
        Toast.makeText(this, R.string.quick_access_new_theme_apply_complete, Toast.LENGTH_SHORT).show();
        finishWithResult(true);
    }

    /**
     * Static wrapper that closes the given activity with the same result flag.
     */
    public static void closeWithResult(FloatingThemeActivity activity, boolean changeTheme) {
        activity.finishWithResult(changeTheme);
    }

    /**
     * When the launcher setting is on, the launcher is stopped and started with
     * change_floating_theme set, and applied becomes true. finish() runs in both cases, so a
     * disabled launcher just closes the screen.
     */
    public final void finishWithResult(boolean changeTheme) {
        if (FloatingSettingsKeys.FLOATING_LAUNCHER_ENABLED.getValue(this)) {
            Bundle args = new Bundle();
            args.putBoolean("change_floating_theme", changeTheme);

            FloatingLauncherController launcher = LauncherApplication.getInstance().getFloatingLauncherController();
            launcher.stopFloatingLauncher();
            launcher.startFloatingLauncher(this, args);

            applied = true;
        }

        finish();
    }

    // Reports the stored theme ids to the server, then re-saves each stored theme file and deletes it.
    public final void syncQuickAccessThemes() {
        // Runs on the io scheduler. An empty store skips both the network call and the file
        // update, but the second tab is still reloaded.
        Disposable task = Completable.fromAction(() -> {
            List<QuickAccessDecoData> themes = LocalQuickAccessStorage.readAll(this);

            List<Long> themeIdList = new ArrayList<>();
            for (QuickAccessDecoData theme: themes) {
                themeIdList.add(theme.getId());
            }

            if (!themeIdList.isEmpty()) {
                // The device's ANDROID_ID is sent with the theme id list.
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                LauncherApplication.getInstance().getHomepackbuzzClient().getApi().addDownloadDecorationsIds(
                        getString(R.string.quick_access_service_host), themeIdList, session.getUserId(), androidId);

                // Re-saves each stored (unadded) theme file, oldest first, as added and deletes
                // the old file; the theme id is the text after the last underscore.
                LocalQuickAccessStorage.updateUnAddedDataToAddedData(this);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> refreshPreview(),
                        error -> {
                            Timber.d(error);
                            refreshPreview();
                        });

        disposables.add(task);
    }

    /**
     * First apply step, run on the io thread: it writes the theme settings, registers the download
     * and stores the theme data.
     */
    public class ApplySettingsCallback implements Runnable {
        @Override
        public void run() {
            // The id is written first, so ApplyResultCallback reads the new theme when it runs
            // next.
            FloatingSettingsKeys.THEME_ID.setValue(FloatingThemeActivity.this, themeItem.getId());

            // -1 is stored when the theme has no data.
            long version = -1;

            FloatingListThemeItem themeItem = FloatingThemeActivity.this.themeItem;
            if (themeItem != null) {
                QuickAccessDecoData theme = themeItem.getData();
                if (theme != null)
                    version = theme.getVersion();
            }

            FloatingSettingsKeys.THEME_VERSION.setValue(FloatingThemeActivity.this, version);

            // Exchange counts as done only with network, a logged-in fenrevio session and a
            // successful register call. Register is attempted even when the first two are false.
            boolean needURLExchange = LauncherApplication.isNetworkAvailable(FloatingThemeActivity.this)
                    && LauncherApplication.getInstance().getHomepackbuzzClient().isLoggedIn();
            boolean urlExchangeSucceeded;

            // The same device id that syncQuickAccessThemes sends.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                LauncherApplication.getInstance().getHomepackbuzzClient().getApi().addDownloadDecoration(
                        getString(R.string.quick_access_service_host),
                        themeItem.getId(),
                        session.getUserId(),
                        androidId);
                urlExchangeSucceeded = true;
            } catch (Exception e) {
                Timber.w(e);
                urlExchangeSucceeded = false;
            }

            // The flag is true only when all three conditions hold. Example: offline but with the
            // register call succeeding still passes false.
            LocalQuickAccessStorage.writeData(
                    FloatingThemeActivity.this,
                    themeItem.getData(),
                    needURLExchange && urlExchangeSucceeded);
        }
    }

    /**
     * Second apply step: loads the stored theme and keeps the result.
     */
    public class ApplyResultCallback implements Runnable {
        /**
         * Filled on the io thread and read by the completion callback after both steps finish.
         */
        public FloatingThemeItem result;

        @Override
        public void run() {
            // Reads the theme that ApplySettingsCallback has just stored.
            result = LauncherApplication.getInstance().getFloatingLauncherController().getCurrentFloatingThemeItem(FloatingThemeActivity.this);
        }
    }

    /**
     * Example: the first logged-in update syncs; a later update with a different user id syncs
     * again; logging out reloads the second tab once and resets dataLoaded, so the next login
     * syncs again.
     */
    public void onThemeStateChanged(UserInfo session) {
        if (LauncherApplication.getInstance().getHomepackbuzzClient().isLoggedIn()) {
            if (dataLoaded == false) {
                dataLoaded = true;
                syncQuickAccessThemes();
                this.session = session;
            } else {
                // A repeated update for the same user does nothing, which avoids duplicate syncs.
                if (this.session != null && this.session.getUserId() != session.getUserId()) {
                    syncQuickAccessThemes();
                    this.session = session;
                }
            }
        } else {
            if (dataLoaded == true) {
                dataLoaded = false;
                refreshPreview();
            }
        }
    }

    @Override
    public void onUserInfoUpdated(UserInfo session) {
        // Every user info update goes through the login and user id checks in onThemeStateChanged.
        onThemeStateChanged(session);
    }

    @Override
    public void onUserInfoUpdateTaskStarted() {
    }

    @Override
    public void onUserInfoUpdateTaskCompleted() {
    }
}
