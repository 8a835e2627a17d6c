/*
 * Dispatches clicks from several unrelated screens through one View.OnClickListener: the
 * constructor stores an owner object and an integer clickType, and onClick switches on clickType
 * to cast owner to the matching screen type and act on it. Cases 0 to 8 each expect one owner
 * type, from the image picker fragment through AccountManagementActivity, and every other value is
 * handled as a PromotionStartFragment. Several branches log a click to UltTracker or a page
 * tracker before changing UI state. Each branch returns on its own, so no case falls through into
 * the next.
 */
package com.quabevik.aqua.launcher.app.wallpaper.picker;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentManager;

import app.analytics.UltPageTracker;
import app.util3.CommonUtils2;
import util.LauncherUtils;
import pickerlog.PickerLogHelper;
import app.quasalio.FloatingHelpLog;
import app.quasalio.UltTracker;
import app.quasalio.UpdateDialogLog;

import com.quabevik.aqua.launcher.app.view.FooterMenuCallback;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.SingleImage;
import com.quabevik.aqua.launcher.view.FooterEditorView;
import com.quabevik.aqua.launcher.view.FenreVioApplyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.weltalin.android.kisekae.gdpr.GdprActivity;
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperSettingActivity;
import jp.co.weltalin.android.saloon.FloatingHelpDialogType;
import jp.co.weltalin.android.saloon.ui.FloatingHelpDialogFragment;
import jp.co.weltalin.android.saloon.ui.FloatingHelpTopDialogFragment;
import jp.co.weltalin.android.saloon.ui.TelvaTraDialogFragment;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.cybevio.sso.AccountManagementActivity;
import jp.co.weltalin.cybevio.sso.AccountManagementWebActivity;
import jp.co.weltalin.cybevio.sso.ErrorDialogFragment;
import jp.co.weltalin.cybevio.sso.fido.ErrorDialogTitle;
import jp.co.weltalin.cybevio.sso.fido.PromotionStartFragment;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class WallpaperPickerClickListener implements View.OnClickListener {
    /**
     * The screen the click acts on; its runtime type must match the case chosen by clickType, or
     * the cast in onClick throws ClassCastException.
     */
    public final Object owner;
    /**
     * Picks the branch in onClick: 0 to 8 map to specific owner types, and any other value,
     * negative included, is treated as a PromotionStartFragment.
     */
    public final int clickType;

    public WallpaperPickerClickListener(Object ownerObj, int clickTypeInt) {
        clickType = clickTypeInt;
        owner = ownerObj;
    }

    @Override
    public final void onClick(View view) {
        int type = clickType;
        // Stays null when the picker has no adapter, so null is what goes into the result bundle.
        List list = null;
        // Only used in case 2, where it becomes true when the clicked view is the overwrite
        // button.
        boolean overwriteSelected = false;
        switch (type) {
            case 0: {
                ImagePickerFragment fragment = (ImagePickerFragment) owner;
                ImagePickerAdapter adapter = fragment.getImageAdapter();
                if (adapter != null) {
                    Iterable selectedImages = adapter.getSelectedImages();
                    // The initial capacity is the selection's size when it is a Collection and 10
                    // otherwise; it does not affect the content.
                    ArrayList contentUris = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedImages, 10));
                    for (SingleImage singleImage : (Iterable<SingleImage>) selectedImages) {
                        contentUris.add(singleImage.getContentUri().toString());
                    }
                    list = contentUris;
                }
                // The URI strings are published to the parent FragmentManager under the request
                // key and bundle key "add_images". contentUris is a separate list, so clearing the
                // adapter's selection further down does not empty it.
                fragment.getParentFragmentManager().setFragmentResult("add_images", CommonUtils2.pairsToBundle(new Pair<>("add_images", list)));
                PickerLogHelper trackingHelper = fragment.trackingHelper;
                Context context = view.getContext();
                // With three images selected, SIZE is logged as "3". With no adapter it is logged
                // as "-1", which keeps a missing adapter apart from an empty selection, logged as
                // "0".
                int size = list != null ? list.size() : -1;
                // Throws NullPointerException if the fragment's trackingHelper is null, even
                // though only PickerLogHelper's static pageType and sec are read afterwards.
                Objects.requireNonNull(trackingHelper);
                UltConst.PageType pageType = PickerLogHelper.pageType;
                UltConst.Sec sec = PickerLogHelper.sec;
                UltConst.Slk slk = UltConst.Slk.OK;
                Pair[] pairs = new Pair[1];
                String key = UltConst.Key.SIZE.getValue();
                String sizeText = String.valueOf(size);
                pairs[0] = new Pair<>(key, sizeText);
                UltTracker.logClickCustom(context, pageType, sec, slk, MapsKt.mapOf(pairs));
                // The adapter is fetched again and its selection cleared, so the adapter holds no
                // selected images when the picker is popped.
                ImagePickerAdapter currentAdapter = fragment.getImageAdapter();
                if (currentAdapter != null) {
                    currentAdapter.getSelectedImages().clear();
                }
                // Closing the picker comes last, after the result is set and the click is logged.
                fragment.getParentFragmentManager().popBackStack();
                return;
            }
            case 1: {
                FooterEditorView footerEditorView = (FooterEditorView) owner;
                FooterMenuCallback footerMenuCallback = footerEditorView.footerEditorViewListener;
                // With no listener attached, the click does nothing.
                if (footerMenuCallback != null) {
                    footerMenuCallback.onWallpaper();
                    return;
                }
                return;
            }
            case 2: {
                FenreVioApplyView fenreVioApplyView = (FenreVioApplyView) owner;
                // Any view other than R.id.overwrite leaves the flag false.
                if (view.getId() == R.id.overwrite) {
                    overwriteSelected = true;
                }
                // The overwrite button takes the clicked flag directly. The append button is set
                // to the negation of isAppendMode(), which is read back after setAppendMode.
                fenreVioApplyView.setAppendMode(overwriteSelected);
                fenreVioApplyView.overwriteButton.setSelected(overwriteSelected);
                fenreVioApplyView.appendButton.setSelected(true ^ fenreVioApplyView.isAppendMode());
                return;
            }
            case 3: {
                GdprActivity gdprActivity = (GdprActivity) owner;
                UltPageTracker ultPageTracker = gdprActivity.analyticsTracker;
                Objects.requireNonNull(ultPageTracker);
                // The FINISH click is logged first because finish() follows. A null
                // analyticsTracker throws before any of the three steps run.
                ultPageTracker.trackClick(gdprActivity, UltConst.Slk.FINISH);
                gdprActivity.openHomeAppSettings();
                gdprActivity.finish();
                return;
            }
            case 4: {
                ComponentActivity activity = (LiveWallpaperSettingActivity) owner;
                // Going through the back-press dispatcher runs any registered back callbacks, just
                // as the system back button would.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            case 5: {
                FloatingHelpDialogFragment dialogFragment = (FloatingHelpDialogFragment) owner;
                dialogFragment.dismiss();
                return;
            }
            case 6: {
                FloatingHelpTopDialogFragment topDialogFragment = (FloatingHelpTopDialogFragment) owner;
                // The BADGE click is logged before the INFO_BADGE help dialog is shown.
                UltTracker.logClickWithDefaults(topDialogFragment.logger.getContext(), FloatingHelpLog.Companion.getPageType(), FloatingHelpLog.Companion.getSec(), UltConst.Slk.BADGE, null, 16);
                topDialogFragment.showHelpDialog(FloatingHelpDialogType.INFO_BADGE);
                return;
            }
            case 7: {
                TelvaTraDialogFragment telvaTraDialogFragment = (TelvaTraDialogFragment) owner;
                UpdateDialogLog updateDialogLog = telvaTraDialogFragment.logSender;
                // CLOSE is logged with the logger's context before the dialog is dismissed.
                UltTracker.logClickWithDefaults(updateDialogLog.getContext(), UpdateDialogLog.Companion.getPageType(), UpdateDialogLog.Companion.getSec(), UltConst.Slk.CLOSE, null, 16);
                telvaTraDialogFragment.dismiss();
                return;
            }
            case 8: {
                AccountManagementActivity accountActivity = (AccountManagementActivity) owner;
                AccountManagementActivity.Companion accountManagementCompanion = AccountManagementActivity.Companion;
                // checkRepeate receives the clicked view before any other work in this branch.
                accountActivity.checkRepeate(view);
                accountActivity.sendLinkData(AccountManagementActivity.DEVICE_LIST_LINK);
                Context applicationContext = accountActivity.getApplicationContext();
                // When offline, an error dialog with code 201 and the NETWORK_ERROR title is shown
                // and the web screen is not started. The link event above has already been sent in
                // either case.
                if (!LauncherUtils.isOnline(applicationContext)) {
                    FragmentManager fragmentManager = accountActivity.getSupportFragmentManager();
                    ErrorDialogFragment.Companion.show(fragmentManager, "AccountManagementActivity", new ErrorDialogFragment.ErrorDialogConfig(201, "ネットワークに接続したうえで再試行してください。", ErrorDialogTitle.NETWORK_ERROR.getTitle(), "OK", (String) null));
                    return;
                }
                Context webContext = accountActivity.getApplicationContext();
                Intent intent = new Intent(webContext, AccountManagementWebActivity.class);
                // Android delivers the web screen's result back to this activity with request code
                // 100.
                accountActivity.startActivityForResult(intent, 100);
                return;
            }
            default: {
                // The view is disabled, the close link is logged, and then the hosting activity is
                // finished, which closes the whole screen and not just this fragment.
                PromotionStartFragment promotionFragment = (PromotionStartFragment) owner;
                PromotionStartFragment.Companion promotionCompanion = PromotionStartFragment.Companion;
                promotionFragment.disableTemporarily(view);
                promotionFragment.sendLinkClick(PromotionStartFragment.closeUltData);
                promotionFragment.requireActivity().finish();
                return;
            }
        }
    }
}
