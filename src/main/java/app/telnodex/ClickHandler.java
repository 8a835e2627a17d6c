/*
 * One click listener class serves many screens: the id passed at construction picks a branch in
 * onClick, and target is cast to the type that branch expects. Most branches log an analytics
 * click first and then act. Their actions include opening a screen, dismissing a dialog, clearing
 * text or changing a view's visibility. The listener keeps no state besides its two final fields,
 * so one instance can handle repeated clicks.
 */
package app.telnodex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.analytics.UltPageTracker;
import kotlin.jvm.internal.Intrinsics;
import app.cookie.Holder;
import logging.ListLogger;
import logging.ErrorLogger;
import app.login.LoginUtils;
import jp.co.weltalin.android.kisekae.gdpr.GdprActivity;
import app.permission.PermissionHelper;
import pickerlog.PickerLogHelper;
import theme.adapter.MoreItemViewHolder;
import app.ult.tracking2.UltTrackingConstants;
import app.quasalio.UltTracker;
import app.quasalio.UpdateDialogLog;
import app.util.LauncherUtils;

import com.quabevik.appwidget.view.CallbackAdapter;
import com.quabevik.aqua.launcher.app.DeviceChecks;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.settings.TelvaTraSettingsActivity;
import com.quabevik.aqua.launcher.app.view.FooterMenuCallback;
import com.quabevik.aqua.launcher.app.wallpaper.picker.ImagePickerAdapter;
import com.quabevik.aqua.launcher.app.wallpaper.picker.ImagePickerFragment;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.util.ImageExpander;
import com.quabevik.aqua.launcher.view.FooterEditorView;
import com.quabevik.aqua.launcher.widget.OneTouchDialActivity;
import com.quabevik.aqua.launcher.widget.OneTouchDialTracker;
import com.quabevik.aqua.launcher.widget.RegisterContactFragment;
import com.quabevik.common.ui.view.ClearableEditText;

import java.util.Objects;

import jp.co.weltalin.android.kisekae.appwidget.view.all.CardItemsAdapter;
import jp.co.weltalin.android.kisekae.appwidget.view.detail.DetailAppWidgetListFragment;
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperSettingActivity;
import jp.co.weltalin.android.saloon.ui.DefaultHomeSettingSuggestionDialogFragment;
import jp.co.weltalin.android.saloon.ui.TelvaTraDialogFragment;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import com.quabevik.common.util.AppUtils;
import jp.co.weltalin.cybevio.sso.ErrorDialogFragment;
import jp.co.weltalin.cybevio.sso.fido.ErrorDialogTitle;
import jp.co.weltalin.cybevio.sso.fido.FidoRegisterActivity;
import jp.co.weltalin.cybevio.sso.fido.PromotionStartFragment;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; values 0 to 12 have their own cases, and every other value
     * runs the default branch.
     */
    public final int id;
    /**
     * Must be of the type the chosen branch casts to; a mismatch is not checked at construction
     * and surfaces as ClassCastException only when the view is clicked.
     */
    public final Object target;

    /**
     * Argument order is target then id, the reverse of the field declaration order.
     */
    public ClickHandler(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    /**
     * Each branch reads only the clicked view and the two fields and stores nothing.
     */
    @Override
    public final void onClick(View view) {
        // These start as null, so a failed instanceof check below leaves the branch doing nothing.
        FragmentActivity fragmentActivity = null;
        OneTouchDialActivity oneTouchDialActivity = null;
        switch (this.id) {
            case 0: {
                EmptyTelnoDexAdapter emptyTelnoDexAdapter = (EmptyTelnoDexAdapter) this.target;
                Intrinsics.checkNotNullParameter(emptyTelnoDexAdapter, "this$0");
                // Requests the media images permission, passing a CallbackAdapter built from the
                // clicked view, the adapter and code 11 as the callback.
                new PermissionHelper().request(view.getContext(), "permission_of_media_images", new CallbackAdapter(view, emptyTelnoDexAdapter, 11));
                return;
            }
            // Logs the close tap, empties any current image selection, then pops the picker off
            // the parent fragment back stack.
            case 1: {
                ImagePickerFragment imagePickerFragment = (ImagePickerFragment) this.target;
                Intrinsics.checkNotNullParameter(imagePickerFragment, "this$0");
                PickerLogHelper pickerLogHelper = imagePickerFragment.trackingHelper;
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "it.context");
                // Throws NullPointerException if the fragment has no tracking helper, even though
                // the log call below uses only static members.
                Objects.requireNonNull(pickerLogHelper);
                UltTracker.logClickWithDefaults(context, PickerLogHelper.pageType, PickerLogHelper.sec, UltConst.Slk.CLOSE, null, 16);
                ImagePickerAdapter imagePickerAdapter = imagePickerFragment.getImageAdapter();
                if (imagePickerAdapter != null) {
                    imagePickerAdapter.getSelectedImages().clear();
                }
                imagePickerFragment.getParentFragmentManager().popBackStack();
                return;
            }
            case 2: {
                ImageExpander imageExpander = (ImageExpander) this.target;
                imageExpander.expand();
                return;
            }
            case 3: {
                FooterEditorView footerEditorView = (FooterEditorView) this.target;
                Intrinsics.checkNotNullParameter(footerEditorView, "this$0");
                // Does nothing when no footer listener is attached.
                FooterMenuCallback footerMenuCallback = footerEditorView.footerEditorViewListener;
                if (footerMenuCallback != null) {
                    footerMenuCallback.onAddScreen();
                    return;
                }
                return;
            }
            // The phonebook tap is logged for any host, but the picker opens only inside
            // OneTouchDialActivity.
            case 4: {
                RegisterContactFragment registerContactFragment = (RegisterContactFragment) this.target;
                Intrinsics.checkNotNullParameter(registerContactFragment, "this$0");
                OneTouchDialTracker oneTouchDialTracker = OneTouchDialTracker.INSTANCE;
                Context context2 = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context2, "it.context");
                oneTouchDialTracker.logChooseNumber(context2, UltConst.Slk.PHONEBOOK);
                FragmentActivity host = registerContactFragment.getActivity();
                if (host instanceof OneTouchDialActivity) {
                    oneTouchDialActivity = (OneTouchDialActivity) host;
                }
                if (oneTouchDialActivity != null) {
                    ((ConstraintLayout) oneTouchDialActivity.findViewById(R.id.parent_view)).setVisibility(View.VISIBLE);
                    Uri uri = ContactsContract.Contacts.CONTENT_URI;
                    // Picks a row from the phone-number directory type; the result returns to
                    // OneTouchDialActivity's onActivityResult with request code 120.
                    Intent intent = new Intent("android.intent.action.PICK", uri);
                    intent.setType("vnd.android.cursor.dir/phone_v2");
                    oneTouchDialActivity.startActivityForResult(intent, 120);
                    return;
                }
                return;
            }
            case 5: {
                ClearableEditText clearableEditText = (ClearableEditText) this.target;
                Intrinsics.checkNotNullParameter(clearableEditText, "this$0");
                // Empties the inner edit text; a missing edit text view is ignored.
                EditText editText = clearableEditText.getEditTextView();
                if (editText != null) {
                    editText.setText("");
                    return;
                }
                return;
            }
            case 6: {
                // Logs an ALL click, then shows the detail list for the adapter's card.
                CardItemsAdapter cardItemsAdapter = (CardItemsAdapter) this.target;
                Intrinsics.checkNotNullParameter(cardItemsAdapter, "this$0");
                ListLogger listLogger = cardItemsAdapter.logger;
                Context context3 = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context3, "it.context");
                Objects.requireNonNull(listLogger);
                UltTracker.logClickWithDefaults(context3, ListLogger.pageType, ListLogger.section, UltConst.Slk.ALL, null, 16);
                Context context4 = view.getContext();
                // A context that is not itself a FragmentActivity, such as a wrapper, skips the
                // detail screen even though the click is already logged.
                if (context4 instanceof FragmentActivity) {
                    fragmentActivity = (FragmentActivity) context4;
                }
                if (fragmentActivity != null) {
                    FragmentManager manager = fragmentActivity.getSupportFragmentManager();
                    if (manager != null) {
                        DetailAppWidgetListFragment.companion.show(manager, cardItemsAdapter.card);
                    }
                }
                return;
            }
            case 7: {
                GdprActivity gdprActivity = (GdprActivity) this.target;
                Intrinsics.checkNotNullParameter(gdprActivity, "this$0");
                UltPageTracker ultPageTracker = gdprActivity.analyticsTracker;
                // A null tracker throws NullPointerException before any settings screen opens.
                Objects.requireNonNull(ultPageTracker);
                ultPageTracker.trackClick(gdprActivity, UltConst.Slk.CHANGE_OTHER_APP);
                try {
                    // Opens the system home-app chooser: devices flagged by DeviceChecks get the
                    // intent from LoginUtils, and all others get the standard home settings
                    // action.
                    gdprActivity.startActivity(DeviceChecks.INSTANCE.isHuawei() ? LoginUtils.createHomeSettingsIntent(gdprActivity) : new Intent("android.settings.HOME_SETTINGS"));
                    return;
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    return;
                }
            }
            case 8: {
                LiveWallpaperSettingActivity liveWallpaperSettingActivity = (LiveWallpaperSettingActivity) this.target;
                Intrinsics.checkNotNullParameter(liveWallpaperSettingActivity, "this$0");
                // The holder's first and second values give the page type and section for the log;
                // a null holder throws NullPointerException.
                Holder pageSection = liveWallpaperSettingActivity.pageHolder;
                Objects.requireNonNull(pageSection);
                UltTracker.logClickWithDefaults(liveWallpaperSettingActivity, (UltConst.PageType) pageSection.first, (UltConst.Sec) pageSection.second, UltConst.Slk.GALLERY, null, 16);
                // Opens the web screen at its root path "/" after the click is logged.
                HomepackbuzzActivity.Launcher.showDelayed(view.getContext(), view, "/", null);
                return;
            }
            case 9: {
                // Here target is a captured view: the launch uses the clicked view, while the log
                // uses the captured view's context.
                View view2 = (View) this.target;
                Intrinsics.checkNotNullParameter(view2, "$view");
                HomepackbuzzActivity.Launcher.showDelayed(view.getContext(), view, "/", null);
                Object pageType = UltTrackingConstants.pageType;
                UltTracker.logClickWithDefaults(view2.getContext(), UltTrackingConstants.pageType, UltTrackingConstants.section, UltConst.Slk.CAR_MORE, null, 16);
                return;
            }
            case 10: {
                DefaultHomeSettingSuggestionDialogFragment defaultHomeSettingSuggestionDialogFragment = (DefaultHomeSettingSuggestionDialogFragment) this.target;
                Intrinsics.checkNotNullParameter(defaultHomeSettingSuggestionDialogFragment, "this$0");
                FragmentActivity activity = defaultHomeSettingSuggestionDialogFragment.getActivity();
                // Without an attached activity the click does nothing, not even logging.
                if (activity != null) {
                    // A trigger value t becomes "home_" + t, so "menu" gives "home_menu"; this
                    // value is saved as the open source and logged before home settings open.
                    String str = "home_" + defaultHomeSettingSuggestionDialogFragment.getShowTrigger();
                    Intrinsics.checkNotNullParameter(str, "from");
                    LauncherPrefsKeys.defaultSettingOpenedFrom.setValue(activity, str);
                    UltTracker.logEventKey(activity, UltConst.PageType.HOMESCREEN, UltConst.EventName.DEFAULT_HOME_FROM, UltConst.Key.SHOW, str);
                    LauncherApplication.HomeSettingsHelper.openHomeSettings(activity);
                    // Only a dialog called from the home screen logs OK and dismisses itself;
                    // otherwise it stays open after the settings screen is launched.
                    if (defaultHomeSettingSuggestionDialogFragment.isCalledFromHomeScreen()) {
                        UltTracker.logClickWithDefaults(defaultHomeSettingSuggestionDialogFragment.getActivity(), UltConst.PageType.DEFAULT_HOME_SELECT, UltConst.Sec.DIALOG, UltConst.Slk.OK, null, 16);
                        defaultHomeSettingSuggestionDialogFragment.dismiss();
                        return;
                    }
                    return;
                }
                return;
            }
            case 11: {
                ViewPager viewPager = (ViewPager) this.target;
                // Moves to the next page with smooth scrolling; on the last page ViewPager clamps
                // the index, so the page stays where it is.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                return;
            }
            case 12: {
                TelvaTraDialogFragment telvaTraDialogFragment = (TelvaTraDialogFragment) this.target;
                Intrinsics.checkNotNullParameter(telvaTraDialogFragment, "this$0");
                UpdateDialogLog updateDialogLog = telvaTraDialogFragment.logSender;
                // An unset logSender throws UninitializedPropertyAccessException here, before
                // anything is logged or launched.
                if (updateDialogLog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("logSender");
                    throw null;
                }
                UltTracker.logClickWithDefaults(updateDialogLog.getContext(), UpdateDialogLog.Companion.getPageType(), UpdateDialogLog.Companion.getSec(), UltConst.Slk.SETTING, null, 16);
                Context context6 = view.getContext();
                Context context7 = view.getContext();
                // Settings start before the dialog fragment is dismissed.
                LauncherUtils.startActivity(context6, new Intent(context7, TelvaTraSettingsActivity.class), true, null, 8);
                telvaTraDialogFragment.dismiss();
                return;
            }
            // Disables the clicked view through disableTemporarily and logs the link click before
            // checking the network, so both happen even when offline.
            default:
                PromotionStartFragment promotionStartFragment = (PromotionStartFragment) this.target;
                PromotionStartFragment.Companion companion5 = PromotionStartFragment.Companion;
                Intrinsics.checkNotNullParameter(promotionStartFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(view, "it");
                promotionStartFragment.disableTemporarily(view);
                promotionStartFragment.sendLinkClick(PromotionStartFragment.registerUltData);
                // Offline: shows an error dialog with config value 200, the network error title, a
                // fixed message and an OK button, and starts nothing.
                if (!AppUtils.isNetworkAvailable(promotionStartFragment.requireContext())) {
                    FragmentManager manager = promotionStartFragment.requireActivity().getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(manager, "requireActivity().supportFragmentManager");
                    String str2 = PromotionStartFragment.TAG;
                    String title = ErrorDialogTitle.NETWORK_ERROR.getTitle();
                    ErrorDialogFragment.Companion.show(manager, str2, new ErrorDialogFragment.ErrorDialogConfig(200,
                            "\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u306b\u63a5\u7d9a\u3057\u305f\u3046\u3048\u3067\u518d\u8a66\u884c\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                            title, "OK", null));
                } else {
                    FidoRegisterActivity.Companion fidoRegisterLauncher = FidoRegisterActivity.Companion;
                    Context context = promotionStartFragment.requireContext();
                    Bundle bundle = promotionStartFragment.getArguments();
                    // Online: the registration activity is started from the host activity with
                    // request code 100, so the result goes to that activity; the service_url
                    // argument is passed, or null when the fragment has no arguments.
                    promotionStartFragment.requireActivity().startActivityForResult(fidoRegisterLauncher.createIntent(context, bundle != null ? bundle.getString("service_url") : null, true), 100);
                    return;
                }
                return;
        }
    }
}
