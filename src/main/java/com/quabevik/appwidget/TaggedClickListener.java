/*
 * Routes clicks from many screens through one View.OnClickListener, picking a behaviour by the
 * integer kind and reading the two captured objects, owner and extra, by casting them to whatever
 * that branch expects. The constructor only stores the three values, and all the work happens in
 * onClick's switch. A kind paired with the wrong objects fails with a ClassCastException when
 * clicked, not when built. The branches run paging buttons, dialogs, list rows, onboarding
 * tooltips and fragment transactions, and many log the click through UltTracker before acting.
 */
package com.quabevik.appwidget;

import app.ads.AppUtils2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.util.LauncherUtils;
import kotlin.jvm.functions.Function1;
import app.eltaza.ClickLogger;
import app.brirozo.FakeAppDialog;
import androidx.core.content.ContextCompat;
import oneshot.SingleUseValue;
import app.brinelor.FenrevioInstallViewModel;
import app.launcher.LauncherHelper;
import app.homemenu.ServiceNoticeAdapter;
import app.onboarding.FirstDescriptionFragment;
import app.cookie.Holder;
import app.cache.SystemUtil;
import app.ult.tracking.IconChooserPreviewOnboardingTracking;
import app.ult.tracking.IconChooserTracking;
import preview.PreviewTooltipsTransition;
import app.quasalio.UltTracker;
import app.install.CompleteBrineLorDialog;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.BriroZoDialog;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.iconedit.util.IconData;
import com.quabevik.aqua.launcher.app.brinelor.importing.App;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView;
import com.quabevik.aqua.launcher.app.view.appdrawer.FavoriteAppsView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.onboarding.PreviewTooltips;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.GalleryImagesFragment;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperListFragment;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.common.ui.view.ProgressButton;

import java.util.UUID;

import jp.co.weltalin.android.kisekae.notification.update.UpdateNotificationPopup;
import jp.co.weltalin.android.kisekae.referral.ReferralDialogFragment;
import jp.co.weltalin.android.saloon.ui.FloatingHelpDialogFragment;
import jp.co.weltalin.android.ult.UltConst;

/**
 * All three fields are final and public, so one instance keeps the same behaviour and targets for
 * its whole life.
 */
public final class TaggedClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch; any value other than 0 to 14 falls into the default branch, which
     * treats owner as a Context.
     */
    public final int kind;
    /**
     * Its type depends on kind; for example, it is a ServiceListFragment for kind 0 but a Context
     * for the default branch.
     */
    public final Object owner;
    public final Object extra;

    /**
     * The parameters come in the order owner, extra, kind, which differs from the field order, so
     * callers must pass kind last.
     */
    public TaggedClickListener(final Object owner, final Object extra, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0: { // ServiceListFragment
                final ServiceListFragment servicesFragment = (ServiceListFragment) owner;
                final ProgressButton mButtonMoreAppWidgets = (ProgressButton) extra;
                // The inProgress check means repeated taps while a page is loading start no second
                // load, and the button is also disabled right after.
                if (!mButtonMoreAppWidgets.inProgress) {
                    servicesFragment.loadFirstPage();
                    mButtonMoreAppWidgets.showProgress();
                    mButtonMoreAppWidgets.setEnabled(false);
                }
                break;
            }
            case 1: { // FakeAppDialog
                final ClickLogger logger = (ClickLogger) owner;
                final FakeAppDialog dialog = (FakeAppDialog) extra;
                logger.showPlayStore();
                // The click is logged on both paths. With an adjust URL, the dialog is dismissed
                // before the VIEW intent starts. Otherwise the click goes to the dialog's callback
                // along with its package name.
                if (dialog.get_fakeApp().useAdjustUrl()) {
                    dialog.dismiss();
                    final Context context = view.getContext();
                    final String adjustUrl = dialog.get_fakeApp().getAdjustUrl();
                    final Uri uri;
                    if (adjustUrl != null) {
                        uri = Uri.parse(adjustUrl);
                    } else {
                        uri = null;
                    }
                    // When the fake app has no adjust URL, the intent is built with a null data
                    // Uri rather than being skipped.
                    LauncherUtils.startActivity(context, new Intent("android.intent.action.VIEW", uri), true, null, 8);
                } else {
                    // The callback is optional, so with none set this path only logs the click.
                    final BriroZoDialog.BriroZoCallback listener = dialog.callback;
                    if (listener != null) {
                        listener.onReadyWithPackage(dialog, dialog.packageName);
                    }
                }
                break;
            }
            case 2: { // LabeledImageViewHolder
                final Function1<IconData, ?> onClickItem = (Function1<IconData, ?>) owner;
                final IconData iconData = (IconData) extra;
                // The value returned by the function is ignored; only the call matters.
                onClickItem.invoke(iconData);
                break;
            }
            case 3: { // CompleteBrineLorDialog
                final CompleteBrineLorDialog dialog = (CompleteBrineLorDialog) owner;
                final View anchorView = (View) extra;
                // Both requireContext calls run before dismiss; requireContext throws
                // IllegalStateException once the fragment has no context.
                UltTracker.logClickWithDefaults(dialog.requireContext(), CompleteBrineLorDialog.Companion.getPAGE_TYPE(), UltConst.Sec.DIALOG,
                        UltConst.Slk.OPEN, null, 16);
                // The clicked dialog's anchor view, not the tapped view, is passed to the activity
                // launcher.
                HomepackbuzzActivity.Launcher.openActivity(dialog.requireContext(), anchorView, "https://m.launcher.example/home", null);
                dialog.dismiss();
                break;
            }
            case 4: { // AppImportingFragment
                // (Left out: the fragment's add button calls its own private importApp, and nothing
                // creates this listener with kind 4.)
                break;
            }
            case 5: { // App
                final App app = (App) owner;
                final CheckBox cb = (CheckBox) extra;
                // The model is toggled first and the checkbox is set from it, so the box always
                // mirrors app.check rather than its own previous state.
                app.setCheck(!app.getCheck());
                cb.setChecked(app.getCheck());
                break;
            }
            case 6: { // AllAppsNewView
                final AllAppsNewView allAppsNewView = (AllAppsNewView) owner;
                final IconLabelView icon = (IconLabelView) extra;
                // Hands over both the folder icon captured at bind time and the view that actually
                // received the click.
                allAppsNewView.onFolderClick(icon, view);
                break;
            }
            case 7: { // FavoriteAppsView
                final FavoriteAppsView favoriteAppsView = (FavoriteAppsView) owner;
                final AbsItem favoriteItem = (AbsItem) extra;
                // The favorite is removed through the shared item controller first, and only then
                // is the order saved and the row rebuilt.
                LauncherApplication.getItemController().removeItem(favoriteItem, null);
                favoriteAppsView.saveOrder();
                favoriteAppsView.rebuildFavorites();
                break;
            }
            case 8: { // ServiceNoticeAdapter
                final ServiceNoticeAdapter.NoticeViewHolder noticeViewHolder = (ServiceNoticeAdapter.NoticeViewHolder) owner;
                final ServiceNoticeAdapter serviceNoticeAdapter = (ServiceNoticeAdapter) extra;
                // A holder that is unbound or pending removal reports NO_POSITION, and using that
                // as an index into getNotices would be out of range, so such clicks are dropped.
                if (noticeViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    if (serviceNoticeAdapter.getListener() != null) {
                        serviceNoticeAdapter.getListener().onNoticeClose(noticeViewHolder.getAdapterPosition(),
                                serviceNoticeAdapter.getNotices().get(noticeViewHolder.getAdapterPosition()));
                    }
                }
                break;
            }
            case 9: { // preview onboarding tooltips: advances to the next tooltip, closes after the last one
                final PreviewTooltipsTransition previewTooltipsTransition = (PreviewTooltipsTransition) owner;
                final LauncherHelper helper = (LauncherHelper) extra;
                // The else-if chain advances at most one step per click even though each step
                // shows the next tooltip, so three clicks walk FIRST to SECOND to THIRD and then
                // close.
                boolean exit = false;
                if (PreviewTooltips.FIRST.isVisible(previewTooltipsTransition.parent)) {
                    UltTracker.logClickWithDefaults(previewTooltipsTransition.parent.getContext(),
                            IconChooserPreviewOnboardingTracking.INSTANCE.getPageType(), IconChooserPreviewOnboardingTracking.INSTANCE.getSec(),
                            UltConst.Slk.FIRST, null, 16);
                    PreviewTooltips.FIRST.hide(previewTooltipsTransition.parent);
                    PreviewTooltips.SECOND.show(previewTooltipsTransition.parent);
                    final FrameLayout previewForeground = previewTooltipsTransition.parent.findViewById(R.id.previews);
                    // Dims the preview area by giving its frame the foreground drawable held by
                    // the transition while the second tooltip is shown.
                    previewForeground.setForeground(previewTooltipsTransition.previewForeground);
                } else if (PreviewTooltips.SECOND.isVisible(previewTooltipsTransition.parent)) {
                    UltTracker.logClickWithDefaults(previewTooltipsTransition.parent.getContext(),
                            IconChooserPreviewOnboardingTracking.INSTANCE.getPageType(), IconChooserPreviewOnboardingTracking.INSTANCE.getSec(),
                            UltConst.Slk.SECOND, null, 16);
                    PreviewTooltips.SECOND.hide(previewTooltipsTransition.parent);
                    PreviewTooltips.THIRD.show(previewTooltipsTransition.parent);
                    ((ImageView) previewTooltipsTransition.parent.findViewById(R.id.crop)).setColorFilter(
                            ContextCompat.getColor(previewTooltipsTransition.parent.getContext(), R.color.onboarding_dim));
                    // For the third tooltip the crop image is tinted with the onboarding dim
                    // colour and its frame gets the crop foreground, mirroring the dimming done
                    // for the previews.
                    final FrameLayout cropForeground = previewTooltipsTransition.parent
                            .findViewById(jp.co.weltalin.android.customlog.R.id.custom);
                    cropForeground.setForeground(previewTooltipsTransition.cropForeground);
                } else if (PreviewTooltips.THIRD.isVisible(previewTooltipsTransition.parent)) {
                    UltTracker.logClickWithDefaults(previewTooltipsTransition.parent.getContext(),
                            IconChooserPreviewOnboardingTracking.INSTANCE.getPageType(), IconChooserPreviewOnboardingTracking.INSTANCE.getSec(),
                            UltConst.Slk.THIRD, null, 16);
                    PreviewTooltips.THIRD.hide(previewTooltipsTransition.parent);
                    exit = true;
                }

                // Only the THIRD step sets exit; if no tooltip is visible nothing is logged and
                // the popup stays open.
                if (exit) {
                    ((PopupWindow) helper.primary).dismiss();
                }

                break;
            }
            case 10: { // PreviewAdapter
                // This branch reads only extra, the activity that hosts the gallery container.
                final FragmentActivity fragmentActivity = (FragmentActivity) extra;

                UltTracker.logClickWithDefaults(fragmentActivity, IconChooserTracking.INSTANCE.getPageType(), IconChooserTracking.INSTANCE.getSec(),
                        UltConst.Slk.ADD, null, 16);
                // Clears the shared theme materials holder before the gallery opens, so it starts
                // without an earlier selection.
                ThemeMaterials.Companion.getHolder().clear();
                final androidx.fragment.app.FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                final androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.container_single_image, new GalleryImagesFragment());
                // A random UUID in the back-stack name gives each entry a distinct name even when
                // the gallery is opened more than once.
                ft.addToBackStack("GALLERY_IMAGE-" + UUID.randomUUID());
                // commitAllowingStateLoss does not throw if the activity state was already saved,
                // at the cost that the transaction can be lost on restore.
                ft.commitAllowingStateLoss();
                break;
            }
            case 11: { // WallpaperListFragment
                final WallpaperListFragment listFragment = (WallpaperListFragment) owner;
                final ProgressButton progressButton = (ProgressButton) extra;
                if (!progressButton.inProgress) {
                    progressButton.showProgress();
                    progressButton.setEnabled(false);
                    final Rect textBounds = new Rect();
                    final Paint paint = progressButton.getPaint();
                    final String buttonLabel = progressButton.getText().toString();
                    paint.getTextBounds(buttonLabel, 0, buttonLabel.length(), textBounds);
                    final int textWidth = textBounds.width();
                    final Drawable[] drawables = progressButton.getCompoundDrawables();
                    // getCompoundDrawables returns left, top, right, bottom, so index 0 is the
                    // left icon; a missing icon counts as zero width.
                    final Drawable leftDrawable = drawables[0];
                    final int iconWidth = leftDrawable != null ? leftDrawable.getMinimumWidth() : 0;
                    // Centres the text and icon by splitting the free width evenly and then taking
                    // 90 percent; for width 600, text 200 and icon 40 it gives (600 - 200 - 40) /
                    // 2 = 180, then 180 * 90 / 100 = 162 on each side.
                    final int padding = (progressButton.getWidth() - textWidth - iconWidth) / 2 * 90 / 100;
                    progressButton.setPadding(padding, progressButton.getPaddingTop(), padding, progressButton.getPaddingBottom());
                    // The loader starts only after the button shows progress and its padding is
                    // set.
                    listFragment.startLoader();
                }
                break;
            }
            case 12: { // UpdateNotificationPopup
                final UpdateNotificationPopup updateNotificationPopup = (UpdateNotificationPopup) owner;
                final View targetView = (View) extra;
                HomepackbuzzActivity.Launcher.openActivity(updateNotificationPopup.getContext(),
                        null, "https://m.launcher.example/about/notice/887", null);
                // Haptic feedback goes to the captured target view rather than the clicked one.
                AppUtils2.hapticClick(targetView);
                // The popup's tracking info is a pair whose first and second parts are cast to the
                // page type and section used for the click log.
                final Holder trackingInfo = updateNotificationPopup.getTrackingInfo();
                UltTracker.logClickWithDefaults(updateNotificationPopup.getContext(), (UltConst.PageType) trackingInfo.first,
                        (UltConst.Sec) trackingInfo.second, UltConst.Slk.OPEN, null, 16);
                // The popup window is dismissed last, after the page is opened and the click is
                // logged through the popup's context.
                updateNotificationPopup.popupWindow.dismiss();
                break;
            }
            case 13: { // FirstDescriptionFragment
                // Here owner is a plain View used only to obtain a Context for logging.
                final View view1 = (View) owner;
                final Fragment f = (FirstDescriptionFragment) extra;
                final Context context = view1.getContext();
                UltTracker.logClickWithDefaults(context,
                        UltConst.PageType.FIRST_DESCRIPTION,
                        UltConst.Sec.GUIDE,
                        UltConst.Slk.OK,
                        null, 16);
                final androidx.fragment.app.FragmentManager fragmentManager = f.getParentFragmentManager();
                final androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Uses plain commit, which throws IllegalStateException if the fragment manager
                // has already saved its state.
                fragmentTransaction.remove(f);
                fragmentTransaction.commit();
                // The activity is null once the fragment is detached, and then the view-model
                // update is skipped.
                final FragmentActivity activity = f.getActivity();
                if (activity != null) {
                    // ViewModelProvider on the activity returns the activity-scoped instance, so
                    // the step change and navigation event are seen by other fragments sharing it.
                    final FenrevioInstallViewModel viewModel = new ViewModelProvider(activity)
                            .get(FenrevioInstallViewModel.class);
                    viewModel.updateStep(-1);
                    // postValue delivers the event on the main thread later, wrapped in a
                    // SingleUseValue of Unit.
                    viewModel.navigateEvent.postValue(new SingleUseValue<>(kotlin.Unit.INSTANCE));
                }
                break;
            }
            case 14: {
                final ReferralDialogFragment dialog = (ReferralDialogFragment) owner;
                final String packageName = (String) extra;
                // The referral dialog receives both the package name bound to this row and the
                // tapped view.
                dialog.onOtherClicked(packageName, view);
                break;
            }
            default: { // FloatingHelpDialogFragment
                final Context context = (Context) owner;
                final FloatingHelpDialogFragment dialog = (FloatingHelpDialogFragment) extra;
                // If this app is already the default launcher, the click does nothing.
                if (!SystemUtil.isDefaultLauncher(context)) {
                    // Flags the dialog for dismissal and records "floating_help" as the source
                    // before the home settings screen is opened.
                    dialog.pendingDismiss = true;
                    LauncherPrefsKeys.defaultSettingOpenedFrom.setValue(context, "floating_help");
                    UltTracker.sendEvent(context, UltConst.PageType.HOMESCREEN,
                            UltConst.EventName.DEFAULT_HOME_FROM, UltConst.Key.SHOW, "floating_help");
                    LauncherApplication.HomeSettingsHelper.openHomeSettings(context);
                }
            }
        }
    }

}
