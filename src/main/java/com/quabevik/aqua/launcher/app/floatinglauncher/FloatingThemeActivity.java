package com.quabevik.aqua.launcher.app.floatinglauncher;

import app.main.launcher.home.ui.account.AccountSession;
import app.main.launcher.home.ui.homepack.HomepackScreenshotFragment;

import app.main.launcher.home.ui.floating.ThemeApplyListener;
import app.main.launcher.home.ui.floating.theme.PreviewImageLoader;
import app.main.launcher.home.ui.floating.theme.ThemeStorage;
import app.main.launcher.home.ui.floating.page.BasicThemePage;
import app.main.launcher.home.ui.floating.page.MyThemePage;
import app.main.launcher.home.ui.floating.page.OnThemeSelectedListener;
import app.main.launcher.home.ui.floating.page.ThemeApplyResult;
import app.main.launcher.home.ui.floating.page.ThemeItem;
import app.main.launcher.home.ui.floating.page.ThemePage;
import app.main.launcher.home.ui.popup.homepack.HomepackReferral;
import app.main.launcher.home.task.ArchiveWriter;
import app.main.common.activity.ActivityCallbacks;
import base.BaseActivity;
import app.main.common.ui.dialog.ProgressDialog;
import app.main.common.ui.dialog.AlertBuilderImpl;
import app.main.common.ui.dialog.CustomDialog;
import app.main.launcher.home.ui.drawable.AnimatedDrawable;
import app.main.launcher.net.api.homepack.HomepackApiClient;
import app.main.launcher.net.api.homepack.util.UiUtils;
import app.quasalio.UltTracker;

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

import lib.core.launcher.shared.data.homepack.HomepackPrefs;

import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioTimelineScreenshotResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessImageDataResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.view.CustomViewPager;
import com.quabevik.common.ui.view.ViewPagerIndicator;
import com.quabevik.common.util.AppUtils;

import h.k.a.n_2;

import j.a.t;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.ult.UltConst;

public class FloatingThemeActivity extends BaseActivity implements ActivityCallbacks, AccountSession.Listener {
    /**
     * Loads screenshots of the fenrevio linked to the selected theme and shows them in a popup
     * over the theme screen.
     */
    public class FenrevioLoader {
        public final long fenrevioId;
        public ProgressDialog loadingDialog;

        public FenrevioLoader(long fenrevioId) {
            this.fenrevioId = fenrevioId;
        }

        public final j.a.z.b_2 loadScreenshots() {
            loadingDialog = new ProgressDialog(FloatingThemeActivity.this);
            // Not cancelable; both the response and the error handler dismiss it.
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(FloatingThemeActivity.this.getString(R.string.loading_related_fenrevio));
            UiUtils.showDialog(loadingDialog);

            // fetchFenrevioDetails requests only the screenshots field for this one fenrevio id.
            return t
                    .a(this::fetchFenrevioDetails)
                    .b(j.a.f0.b_2.a())
                    .a(j.a.y.a.a_2.a())
                    .a(response -> {
                        UiUtils.dismissDialog(loadingDialog);

                        // The response can arrive after the activity has already finished with a
                        // result; the popup is then skipped, but the dialog is still dismissed
                        // above.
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
                                // Set before the popup opens; onDestroy clears it again.
                                LauncherApplication.getInstance().getFloatingLauncher().fenrevioReferral = new HomepackReferral(
                                        themeItem.getId(), notificationSource, themeItem.decoData.getFenrevio_id());
                                Bundle args = new Bundle();
                                // The popup reads the fenrevio id, screenshot URLs and preview
                                // bitmap under these argument keys.
                                args.putLong("fenrevio_id", themeItem.decoData.getFenrevio_id());
                                args.putStringArray("screenshot_urls", urls.toArray(new String[urls.size()]));
                                ImageView preview = (ImageView) findViewById(R.id.preview);
                                Drawable drawable = preview.getDrawable();
                                // Hands the current preview image to the popup; null when the
                                // drawable is neither a bitmap nor an animated drawable.
                                Bitmap previewBitmapToPassToPopup = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                                        : (drawable instanceof AnimatedDrawable ? ((AnimatedDrawable) drawable).bitmap : null);
                                args.putParcelable("bitmap", previewBitmapToPassToPopup);

                                n_2 fm = r().a();
                                Fragment fragment = Fragment.instantiate(FloatingThemeActivity.this, HomepackScreenshotFragment.class.getName(), args);
                                h.k.a.a_2 transaction = (h.k.a.a_2) fm;
                                transaction.c = android.R.anim.fade_in;
                                transaction.d = android.R.anim.fade_out;
                                transaction.e = android.R.anim.fade_in;
                                transaction.f = android.R.anim.fade_out;
                                transaction.a(R.id.theme_activity_main, fragment, null, 1);
                                fm.a((String) null);
                                fm.a();
                            }
                        } else {
                            Toast.makeText(FloatingThemeActivity.this, R.string.service_connection_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }, e -> {
                        UiUtils.dismissDialog(loadingDialog);
                        q.a.a_2.d.d(e);
                        Toast.makeText(FloatingThemeActivity.this, R.string.service_connection_failed,
                                Toast.LENGTH_SHORT).show();
                    });
        }

        public final DetailedFenrevioListResponse fetchFenrevioDetails() {
            return ((HomepackApiClient) LauncherApplication.getInstance().getFenrevioService().api).getHomepacks(
                    Collections.singletonList(fenrevioId), "screenshots");
        }
    }

    /**
     * Pager adapter whose page objects are the views created by each ThemePage.
     */
    public class ThemePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public final List<ThemePage> pages;
        public final Context context;

        public ThemePagerAdapter(Context context, List<ThemePage> pages) {
            this.context = context;
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null page list gives no title rather than failing.
            if (pages == null)
                return null;

            return pages.get(position).getTitle(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ThemePage pageContent = pages.get(position);

            View v = pageContent.createView(context);
            container.addView(v);
            pageContent.onViewAdded(context);

            return v;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned for a page is the page view itself, so identity comparison is
            // enough.
            return view == object;
        }

    }

    public static final String EXTRA_FLOATING_ITEM_ID = "extra_floatingItem_id";
    public static final String EXTRAS_FROM_COACHMARK = "extra_from_coachmark";
    public static final String EXTRAS_FROM_NOTI = "extra_from_noti";

    /**
     * -1 when the intent carries no item id.
     */
    public long floatingItemId = -1;
    public CustomViewPager pager;
    public ThemeItem themeItem;
    public long originalThemeId;

    public CustomDialog progressDialog;

    public AccountSession session;
    public boolean dataLoaded;

    public boolean applied;

    public boolean previewLoading;

    public String notificationSource;


    public final j.a.z.a_2 disposables = new j.a.z.a_2();

    public static void onApplyCompleted(FloatingThemeActivity activity, ThemeApplyResult result) {
        activity.showApplySuccess();
    }

    public final void refreshPreview() {
        if (pager != null) {
            ThemePagerAdapter adapter = (ThemePagerAdapter) pager.getAdapter();
            // Assumes the second page is the MyThemePage; onCreate adds BasicThemePage first and
            // MyThemePage second, so changing that order breaks this cast.
            MyThemePage previewPage = (MyThemePage) adapter.pages.get(1);
            previewPage.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.floating_theme_activity);

        Intent intent = getIntent();
        if (intent != null) {
            floatingItemId = intent.getLongExtra(EXTRA_FLOATING_ITEM_ID, -1);
            intent.getBooleanExtra(EXTRAS_FROM_COACHMARK, false);
            notificationSource = intent.getStringExtra(EXTRAS_FROM_NOTI);
        }

        pager = (CustomViewPager) findViewById(R.id.main_pager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.main_indicator);
        indicator.setViewPager(pager);
        indicator.setTabLayout(R.layout.item_edit_tab_indicator, false);
        indicator.setIndicatorResource(R.drawable.tab_indicator_icon);
        pager.setIndicatorPagerListener(indicator.getPagerListener());
        pager.setUseRestoreInstanceState(true);
        // The limit is higher than the two pages, so neither page view is destroyed and recreated
        // while swiping.
        pager.setOffscreenPageLimit(4);

        List<ThemePage> navigations = new ArrayList<ThemePage>();

        View.OnClickListener onClickListener = view -> {
            if (view.getId() == R.id.confirm) {
                if (themeItem == null) {
                    finishWithResult(false);
                } else {
                    // Applies only when the selection differs from the stored theme, or when the
                    // screen was opened from a notification. Otherwise it closes without changing
                    // the theme.
                    if (notificationSource != null || originalThemeId != themeItem.getId()) {

                        QuickAccessDecoData theme = themeItem.decoData;

                        // Bundled themes skip the fenrevio and version checks.
                        boolean isBundleTheme = false;
                        if (theme != null) {
                            long id = theme.getId();
                            List<QuickAccessDecoData> bundledThemes = ThemeStorage.getBundledThemes(this);

                            for (QuickAccessDecoData bundled : bundledThemes) {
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
                            boolean isLatestFenrevio = (theme == null) || (theme.getFenrevio_id() == 0) || (theme.getFenrevio_downloadable() != 1) || (HomepackPrefs.getAppliedFenrevioId() == theme.getFenrevio_id());

                            if (!isLatestFenrevio) {
                                final long fenrevioId = theme.getFenrevio_id();

                                final FenrevioLoader fenrevioLoader = new FenrevioLoader(fenrevioId);
                                disposables.c(fenrevioLoader.loadScreenshots());

                                return;
                            } else {

                                // -1 when there is no deco data, so the version check below never
                                // triggers for such items.
                                int versionToCheck = (themeItem.decoData != null ? themeItem.decoData.getJson_version() : -1);

                                // Themes in a newer format ask the user to update the app.
                                if (versionToCheck > 3) {
                                    DialogInterface.OnClickListener onFloatingVersionAlertClickListener = (dialog, which) -> {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                LauncherApplication.getInstance().openStorePage(getPackageName());
                                            } else {
                                                dialog.cancel();
                                            }
                                    };

                                    CustomDialog.AlertBuilder builder = new AlertBuilderImpl(this);

                                    builder.setTitle(R.string.floating_theme_version_check_title);
                                    builder.setMessage(R.string.floating_theme_version_check_msg);
                                    builder.setPositiveButton(R.string.floating_theme_version_check_go_to_update, onFloatingVersionAlertClickListener);
                                    builder.setNegativeButton(R.string.floating_theme_version_check_cancel, onFloatingVersionAlertClickListener);

                                    UiUtils.showDialog(builder.create());

                                    return;
                                }
                            }
                        }

                        ProgressDialog applyingDialog = new ProgressDialog(this);
                        applyingDialog.setCancelable(false);
                        applyingDialog.setMessage(getString(R.string.quick_access_new_theme_applying_msg));

                        ArchiveWriter writer = new ArchiveWriter();
                        // Steps are added in this order so the theme id and version are stored
                        // before the result step calls applyTheme.
                        writer.addStep(new ApplySettingsCallback());
                        writer.addStep(new ApplyResultCallback());
                        // The listener receives the applying dialog, which is shown just before
                        // the writer starts.
                        writer.completionListener = new ThemeApplyListener(this, applyingDialog);

                        UiUtils.showDialog(applyingDialog);

                        writer.start();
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

        OnThemeSelectedListener onPageListener = theme -> {
            FloatingThemeActivity.this.themeItem = theme;

            if (theme != null) {
                ImageView previewImageView = (ImageView) findViewById(R.id.preview);
                QuickAccessDecoData item = theme.decoData;
                if (item != null) {
                    Map<String, QuickAccessImageDataResponse> images = item.getImages();
                    // Preview image falls back from PREVIEW to LANDING to STANDARD; if none
                    // exists, null is passed on unchanged.
                    QuickAccessImageDataResponse previewInfo = images.get("PREVIEW");
                    if (previewInfo == null) {
                        previewInfo = images.get("LANDING");
                    }
                    if (previewInfo == null) {
                        previewInfo = images.get("STANDARD");
                    }
                    ProgressDialog progressDialog = null;
                    // The first selection, made while the pager is being set up, loads its preview
                    // without a dialog. previewLoading is set after it, so every later selection
                    // shows one.
                    if (previewLoading) {
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.quick_access_loading_set_preview));
                    }

                    new PreviewImageLoader(this, previewImageView, item.getImage_base_url(), previewInfo,
                            null, progressDialog).load();
                } else {
                    previewImageView.setImageDrawable(getResources().getDrawable(R.drawable.floating_default_icon_normal));
                }

                View previewContainer = findViewById(R.id.preview_container);
                // Marks the preview as changed when the selected theme differs from the stored
                // theme id.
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

        BasicThemePage floatingPage = new BasicThemePage(this, onPageListener);
        floatingPage.selectedItemId = floatingItemId;
        navigations.add(floatingPage);

        MyThemePage previewPage = new MyThemePage(this, onPageListener);
        navigations.add(previewPage);

        pager.setAdapter(adapter);
        findViewById(R.id.config_progress).setVisibility(View.GONE);

        // Hides the separator after the last tab.
        indicator.post(() -> {
            // Posted so the tab views exist before being looked up; assumes at least one tab.
            View lastTab = indicator.getTabView(indicator.getTitleCount() - 1);

            lastTab.findViewById(R.id.separator_line).setVisibility(View.INVISIBLE);
        });

        session = LauncherApplication.getInstance().getAccountSession();
        session.addListener(this);

        // Stored theme id, compared against selections to decide whether applying changes
        // anything.
        originalThemeId = FloatingSettingsKeys.THEME_ID.getValue(this);

        UltTracker.startPage(this, UltConst.PageType.FLOATING_THEME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes pending loads and syncs so their callbacks no longer run against this destroyed
        // activity.
        disposables.a();

        session = LauncherApplication.getInstance().getAccountSession();
        session.removeListener(this);

        // Restarts the floating launcher unchanged if no result was delivered yet, e.g. when the
        // user backed out.
        if (!applied) {
            finishWithResult(false);
        }

        pager.setIndicatorPagerListener(null);
        pager.setAdapter(null);

        // refreshPreview checks pager for null, so a sync finishing after this point does nothing.
        pager = null;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Clears the referral that the screenshot popup path stores on the floating launcher.
        LauncherApplication.getInstance().getFloatingLauncher().fenrevioReferral = null;

        UltTracker.endPage(UltConst.PageType.FLOATING_THEME);
    }

    /**
     * Clears the animated drawable cache so the new theme's images are used, then finishes with a
     * changed result.
     */
    public final void showApplySuccess() {
        AnimatedDrawable.clearCache(this);
        Toast.makeText(this, R.string.quick_access_new_theme_apply_complete, Toast.LENGTH_SHORT).show();
        finishWithResult(true);
    }

    public static void closeWithResult(FloatingThemeActivity activity, boolean changeTheme) {
        activity.finishWithResult(changeTheme);
    }

    public final void finishWithResult(boolean changeTheme) {
        // applied becomes true only when the floating launcher is enabled and was restarted;
        // finish always runs.
        if (FloatingSettingsKeys.FLOATING_LAUNCHER_ENABLED.getValue(this)) {
            Bundle args = new Bundle();
            args.putBoolean("change_floating_theme", changeTheme);

            LauncherApplication.getInstance().getFloatingLauncher().restart(this, args);

            applied = true;
        }

        finish();
    }

    // Reports the stored theme ids to the server, then re-saves each stored theme file and deletes it.
    public final void syncQuickAccessThemes() {
        j.a.z.b_2 task = j.a.a_2.b(() -> {
            List<QuickAccessDecoData> themes = ThemeStorage.getDownloadedThemes(this);

            List<Long> themeIdList = new ArrayList<>();
            for (QuickAccessDecoData theme: themes) {
                themeIdList.add(theme.getId());
            }

            // Nothing is sent and no files are touched when no themes are downloaded.
            if (!themeIdList.isEmpty()) {
                // Device id is sent together with the account id to identify the installation.
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                LauncherApplication.getInstance().getApiService().decoApi.syncThemes(themeIdList, session.getAccountId(), androidId);

                File themeDir = ThemeStorage.getThemeDir(this);

                // listFiles returns null when the directory is missing or cannot be read.
                File[] files = themeDir.listFiles();
                if (files != null) {
                    List<File> themeFiles = Arrays.asList(files);
                    Collections.sort(themeFiles, new ThemeStorage.FileComparator(true));

                    for (File themeFile : themeFiles) {
                        // The theme id is the text after the last underscore, e.g. "a_b_42" gives
                        // 42. A name without an underscore is parsed whole, and a non-numeric id
                        // throws, ending the loop and taking the error path.
                        String[] fileNameSplit = themeFile.getName().split("_");
                        String themeId = fileNameSplit[fileNameSplit.length - 1];
                        QuickAccessDecoData theme = ThemeStorage.loadTheme(this, Long.parseLong(themeId));
                        if (theme != null) {
                            // The file is deleted only after the theme was loaded and saved again.
                            // When loadTheme returns null, the file stays.
                            ThemeStorage.saveTheme(this, theme);
                            themeFile.delete();
                        }
                    }
                }
            }
        })
                .b(j.a.f0.b_2.a())
                .a(j.a.y.a.a_2.a())
                .a(() -> refreshPreview(),
                        error -> {
                            q.a.a_2.d.d(error);
                            refreshPreview();
                        });

        disposables.c(task);
    }

    /**
     * First apply step: stores the selected theme id and version, registers it with the server,
     * and saves it as the applied theme.
     */
    public class ApplySettingsCallback implements ArchiveWriter.Step {
        @Override
        public void run(ArchiveWriter.State result) {
            FloatingSettingsKeys.THEME_ID.setValue(FloatingThemeActivity.this, themeItem.getId());

            // Stays -1 when no theme or deco data is selected.
            long version = -1;

            ThemeItem themeItem = FloatingThemeActivity.this.themeItem;
            if (themeItem != null) {
                QuickAccessDecoData theme = themeItem.decoData;
                if (theme != null)
                    version = theme.getVersion();
            }

            FloatingSettingsKeys.THEME_VERSION.setValue(FloatingThemeActivity.this, version);

            // Exchange counts as done only with network, a logged-in fenrevio session and a
            // successful register call. Register is attempted even when the first two are false.
            boolean needURLExchange = AppUtils.isNetworkAvailable(FloatingThemeActivity.this)
                    && LauncherApplication.getInstance().getFenrevioService().isLoggedIn();
            boolean urlExchangeSucceeded;

            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                LauncherApplication.getInstance().getApiService().decoApi.registerTheme(
                        themeItem.getId(),
                        session.getAccountId(),
                        androidId);
                urlExchangeSucceeded = true;
            } catch (Exception e) {
                q.a.a_2.d.w(e);
                urlExchangeSucceeded = false;
            }

            ThemeStorage.saveAppliedTheme(
                    FloatingThemeActivity.this,
                    themeItem.decoData,
                    needURLExchange && urlExchangeSucceeded);
        }
    }

    /**
     * Second apply step: applies the stored theme and keeps the result in the writer's state.
     */
    public class ApplyResultCallback implements ArchiveWriter.Step {
        @Override
        public void run(ArchiveWriter.State result) {
            ThemeApplyResult screenProvider = LauncherApplication.getInstance().getFloatingLauncher().applyTheme(FloatingThemeActivity.this);
            // Result is stored under "result_floating_theme" for whatever reads the writer's
            // state.
            result.values.put("result_floating_theme", screenProvider);
        }
    }

    /**
     * On first login, syncs themes once. Later it syncs again only if the account id changes. On
     * logout, refreshes the preview once and resets so the next login syncs again.
     */
    public void onThemeStateChanged(AccountSession session) {
        if (LauncherApplication.getInstance().getFenrevioService().isLoggedIn()) {
            if (dataLoaded == false) {
                dataLoaded = true;
                syncQuickAccessThemes();
                this.session = session;
            } else {
                if (this.session != null && this.session.getAccountId() != session.getAccountId()) {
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
    public void onSessionChanged(AccountSession session) {
        onThemeStateChanged(session);
    }

    @Override
    public void onSessionStarted() {
    }

    @Override
    public void onSessionFinished() {
    }
}
