/*
 * Routes clicks for many unrelated screens through one View.OnClickListener. The constructor's
 * kind picks the branch, and target must be the exact type that branch casts it to, or the click
 * throws ClassCastException. Kinds 0 through 8 each have their own case. Every other value falls
 * to the account-management branch. Each branch reads only its own target's state, so instances
 * share nothing.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.dialog.AlertController2;
import app.launcher.LauncherHelper;
import app.quasalio.UltTracker;
import util.LauncherUtils;

import kotlin.Unit;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.view.FooterMenuCallback;
import com.quabevik.aqua.launcher.view.AdvanceCustomizeView;
import com.quabevik.aqua.launcher.view.FooterEditorView;
import com.quabevik.common.util.TimberLog;

import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperSettingActivity;
import jp.co.weltalin.android.kisekae.receiver.DefaultSettingRoleManager;
import jp.co.weltalin.android.kisekae.referral.Flow;
import jp.co.weltalin.android.kisekae.referral.ReferralDialogFragment;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.cybevio.sso.AccountManagementActivity;
import jp.co.weltalin.cybevio.sso.ErrorDialogFragment;
import jp.co.weltalin.cybevio.sso.fido.ErrorDialogTitle;

public final class DispatchingClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DispatchingClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Closes the detail screen by finishing its host activity. It does nothing while
                // the fragment is detached and getActivity returns null.
                Fragment fragment = (WallpaperDetailFragment) target;
                if (fragment.getActivity() != null) {
                    fragment.getActivity().finish();
                }
                return;
            case 1:
                // Turns search history on in preferences before refreshing, so the refreshed view
                // already sees the enabled flag.
                WallpaperSearchFragment searchFragment = (WallpaperSearchFragment) target;
                SearchHistoryStore.SEARCH_HISTORY_ENABLED.setValue(searchFragment.getActivity(), Boolean.TRUE);
                searchFragment.refreshHistoryView();
                return;
            case 2:
                WallpaperView wallpaperView = (WallpaperView) target;
                // The callback is optional; with none set the click is ignored.
                kotlin.jvm.functions.Function0<Unit> cancelCallback = wallpaperView.getCancelCallback();
                if (cancelCallback != null) {
                    cancelCallback.invoke();
                    return;
                }
                return;
            case 3:
                AdvanceCustomizeView customizeView = (AdvanceCustomizeView) target;
                kotlin.jvm.functions.Function0<Unit> applyCallback = customizeView.onApplyCallback;
                if (applyCallback != null) {
                    applyCallback.invoke();
                }
                // The apply button is disabled even when no apply callback is set, so a second tap
                // cannot re-apply until the view enables it again.
                customizeView.setApplyEnabled(false);
                return;
            case 4:
                FooterEditorView footerEditorView = (FooterEditorView) target;
                FooterMenuCallback footerMenuCallback = footerEditorView.footerEditorViewListener;
                if (footerMenuCallback != null) {
                    footerMenuCallback.onAdvancedCustom(2);
                    return;
                }
                return;
            case 5:
                // Logs the click with the page and section held in pageHolder. It records
                // "settings_lockscreen" as where the default-home prompt came from and logs that
                // origin as an event. Only then does it ask wallpaperReceiver to start its
                // request, so the origin is stored before the request runs.
                LiveWallpaperSettingActivity liveWallpaperSettingActivity = (LiveWallpaperSettingActivity) target;
                app.cookie.Holder pageHolder = liveWallpaperSettingActivity.pageHolder;
                UltTracker.logClickWithDefaults(liveWallpaperSettingActivity, (UltConst.PageType) pageHolder.first, (UltConst.Sec) pageHolder.second, UltConst.Slk.DEFAULT, null, 16);
                LauncherPrefsKeys.defaultSettingOpenedFrom.setValue(liveWallpaperSettingActivity, "settings_lockscreen");
                UltTracker.logEventKey(liveWallpaperSettingActivity, UltConst.PageType.HOMESCREEN, UltConst.EventName.DEFAULT_HOME_FROM, UltConst.Key.SHOW, "settings_lockscreen");
                liveWallpaperSettingActivity.wallpaperReceiver.request(liveWallpaperSettingActivity);
                return;
            case 6:
                ReferralDialogFragment referralDialogFragment = (ReferralDialogFragment) target;
                LauncherHelper launcherHelper  = referralDialogFragment.logger;
                if (launcherHelper != null) {
                    // The logger's primary value is used as the Context and its secondary as the
                    // Flow supplying page type and section. The dialog is dismissed only after the
                    // cancel click is logged.
                    UltTracker.logClickWithDefaults((Context) launcherHelper.primary, ((Flow) launcherHelper.secondary).getPageType(), ((Flow) launcherHelper.secondary).getSec(), UltConst.Slk.CANCEL, null, 16);
                    referralDialogFragment.dismiss();
                    return;
                } else {
                    // Reaching this with a null logger throws Kotlin's
                    // UninitializedPropertyAccessException naming "logger"; the following throw is
                    // never reached.
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("logger");
                    throw null;
                }
            case 7:
                ViewPager viewPager = (ViewPager) target;
                // Moves one page back with smooth scrolling. On the first page the requested index
                // is -1, which ViewPager clamps to 0, so it stays put.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                return;
            case 8:
                Dialog dialog = (AlertController2) target;
                // Any exception from cancelling the dialog is logged by message and swallowed, so
                // the click itself never fails.
                try {
                    dialog.cancel();
                    return;
                } catch (Exception e) {
                    TimberLog.e("YBrowserFunctionInvoker", e.getMessage());
                    return;
                }
            default:
                // Default branch for every kind other than 0 through 8.
                AccountManagementActivity accountManagementActivity = (AccountManagementActivity) target;
                // Both calls run before the network check, so the link-data send happens even when
                // offline.
                accountManagementActivity.checkRepeate(view);
                accountManagementActivity.sendLinkData(AccountManagementActivity.REGISTER_LINK);
                Context applicationContext = accountManagementActivity.getApplicationContext();
                // Offline, an error dialog with code 201 and the network-error title is shown
                // under the tag "AccountManagementActivity", and registration is not started.
                // Online, FIDO registration starts directly.
                if (!LauncherUtils.isOnline(applicationContext)) {
                    FragmentManager fragmentManager = accountManagementActivity.getSupportFragmentManager();
                    ErrorDialogFragment.Companion.show(fragmentManager, "AccountManagementActivity", new ErrorDialogFragment.ErrorDialogConfig(201, "ネットワークに接続したうえで再試行してください。", ErrorDialogTitle.NETWORK_ERROR.getTitle(), "OK", null));
                    return;
                } else {
                    accountManagementActivity.startFidoRegistration();
                    return;
                }
        }
    }
}
