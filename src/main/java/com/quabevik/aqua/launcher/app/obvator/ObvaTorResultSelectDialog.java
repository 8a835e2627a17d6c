/*
 * Lets the user choose between a shortcut's original app and its matched candidate, then applies
 * the choice. The constructor reads the app kind for the original component from the result DAO.
 * onPreSetupViews builds two icon entries, each tagged with an item, and both send clicks to one
 * listener. Picking the original deletes its result entry and may record a preference and a change
 * count. Either pick may then wait for an app preference dialog before resolveItems runs an
 * ObvaTorResolver on the original shortcut and calls the external click listener.
 */
package com.quabevik.aqua.launcher.app.obvator;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceUtils;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.util.FakeableItemUtils;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;

public class ObvaTorResultSelectDialog extends BuzzAlertDialog {
    private final ShortcutItem originShortcutItem;
    private final ComponentName candidateComponentName;
    /**
     * Called with originView once resolution finishes; may be null.
     */
    private View.OnClickListener externalClickListener;
    private final WorkspaceView workspaceView;
    private ImageView iconView;
    /**
     * Built in onPreSetupViews and never saved; it tags the new-app entry and is handed to the app
     * preference helper.
     */
    private ShortcutItem candidateShortcutItem;
    private IconLabelView oldAppIconView;
    private IconLabelView newAppIconView;
    private View oldAppIconContainer;
    private View newAppIconContainer;
    private final IconLabelView originView;
    private Listener listener;
    /**
     * Fixed at construction from the original's component name; forwarded to the settings listener
     * and used as the preference key when the original is picked.
     */
    private final String appKind;

    public ObvaTorResultSelectDialog(Context context, IconLabelView originView, ShortcutItem originShortcutItem, ComponentName candidateComponentName, WorkspaceView workspaceView, View.OnClickListener externalClickListener) {
        super(context);

        this.originShortcutItem = originShortcutItem;
        this.externalClickListener = externalClickListener;
        this.candidateComponentName = candidateComponentName;
        this.workspaceView = workspaceView;
        this.originView = originView;

        appKind = LauncherApplication.getInstance().getObvaTorResultDao().getAppKind(this.originShortcutItem.getComponentName());
    }

    @Override
    protected void onPreSetupViews() {
        setTitle(R.string.obvator_result_select_dlg_title);

        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.obvator_result_select_dialog, null, false);
        setCustomView(contentView);

        iconView = (ImageView) contentView.findViewById(R.id.selected_app_icon);
        oldAppIconView = (IconLabelView) contentView.findViewById(R.id.oldapp_icon);
        newAppIconView = (IconLabelView) contentView.findViewById(R.id.newapp_icon);
        oldAppIconContainer = contentView.findViewById(R.id.oldapp_icon_container);
        newAppIconContainer = contentView.findViewById(R.id.newapp_icon_container);

        Drawable iconDrawable;
        Drawable originIcon = originShortcutItem.getIcon();
        // An original without an icon shows a transparent drawable instead.
        if (originIcon == null) {
            iconDrawable = getContext().getResources().getDrawable(R.drawable.icon_transparency);
        } else {
            iconDrawable = new ApplicationData.AppIconDrawable(getContext(), originIcon);
        }
        iconView.setImageDrawable(iconDrawable);

        ShortcutItem fromShortcutItem = originShortcutItem;
        oldAppIconContainer.setTag(fromShortcutItem);
        oldAppIconView.setTag(fromShortcutItem);

        // Passing true keeps the fake badge on the original's icon even when isMatchedItem would
        // hide it.
        ObvaTorUtils.updateIconLabelView(getContext(), oldAppIconView, true);

        ApplicationData newApplicationData = LauncherApplication.getInstance().getApplicationDataCache().get(candidateComponentName, 1);
        // A fresh item carrying only the candidate's application data, so the shared click
        // listener can tell the two entries apart by their tags.
        candidateShortcutItem = new ShortcutItem();
        candidateShortcutItem.setApplicationData(newApplicationData);
        newAppIconContainer.setTag(candidateShortcutItem);
        newAppIconView.setTag(candidateShortcutItem);
        ObvaTorUtils.updateIconLabelView(getContext(), newAppIconView);

        // Both entries share onClickListener, which decides by the clicked view's tag.
        oldAppIconContainer.setOnClickListener(onClickListener);
        newAppIconContainer.setOnClickListener(onClickListener);

        TextView selectAppPrefAppTextView = (TextView) contentView.findViewById(R.id.select_appprefs_app);
        selectAppPrefAppTextView.setText(Html.fromHtml(getContext().getResources().getString(R.string.apppreference_setting_dlg_show_app_list)));
        selectAppPrefAppTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicking the link does nothing.
                if (listener != null) {
                    listener.onClickSettingsAppPrefsApp(appKind);
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object tag = v.getTag();
            if (tag instanceof ShortcutItem) {
                final ShortcutItem toShortcutItem = (ShortcutItem) tag;

                final LauncherApplication launcherApplication = LauncherApplication.getInstance();
                // Compared with the origin item itself, so the new-app entry's fresh item counts
                // as choosing the candidate.
                final boolean isSelectedOriginalItem = originShortcutItem.equals(toShortcutItem);
                boolean forceShowDialog = false;
                if (isSelectedOriginalItem) {
                    final ComponentName originComponentName = originShortcutItem.getComponentName();
                    final boolean isFakeItem = FakeableItemUtils.isFake(originShortcutItem);

                    // Deleting the entry first means the resolver run later finds no DAO candidate
                    // for this name and leaves the shortcut on its original app.
                    launcherApplication.getObvaTorResultDao().delete(originComponentName);

                    if (!isFakeItem) {
                        // Fake originals skip the change count.
                        launcherApplication.getAppChangeCountDao().addOrIncrement(candidateComponentName, originComponentName);
                    }

                    // With more than one downloaded fenrevio, the preference dialog is forced
                    // instead of writing a preference. Otherwise a fake item clears preferences
                    // for its package, and a real item records the original as the preference for
                    // this app kind.
                    final long downloadedFenrevioCount = LauncherApplication.getInstance().getDownloadFenrevioIdDao().count();
                    if (downloadedFenrevioCount > 1) {
                        forceShowDialog = true;
                    } else if (isFakeItem) {
                        LauncherApplication.getInstance().getObvaTorPrefDao().deleteByPackageName(originComponentName.getPackageName());
                    } else {
                        LauncherApplication.getInstance().getObvaTorPrefDao().updatePrefsValue(appKind, originComponentName);
                    }

                    UserEventTrackingHelper.pushGeneralEvent(getContext(), "ue_press", "app_matching_pop", "original");
                } else {
                    UserEventTrackingHelper.pushGeneralEvent(getContext(), "ue_press", "app_matching_pop", "matching");
                }

                // When the helper shows a preference dialog, resolution waits for that dialog's
                // dismissal; otherwise it runs at once below. forceShowDialog from above is passed
                // through to the helper.
                boolean hasDialog = AppPreferenceUtils.showAppPreferenceSettingDialogIfNeeded(getContext(), candidateShortcutItem, originShortcutItem, appKind, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resolveItems(isSelectedOriginalItem);
                    }
                }, forceShowDialog);
                if (!hasDialog) {
                    resolveItems(isSelectedOriginalItem);
                }
                // This dialog closes right away, even while a preference dialog is still pending.
                ObvaTorResultSelectDialog.this.dismiss();
            }
        }


    };

    private void resolveItems(final boolean isSelectedOriginalItem) {
        // After a matching pick on a fake original, its fake package data is deleted before
        // resolving.
        if (!isSelectedOriginalItem) {
            if (originShortcutItem.isFake() && originShortcutItem.getComponentName() != null) {
                LauncherApplication.getInstance().getFakePackageDataDao().delete(originShortcutItem.getComponentName().getPackageName());
            }
        }

        // The workspace comes from the view's tag. With no matching result the resolver reads the
        // DAO, which still holds the entry after a matching pick and no longer does after an
        // original pick.
        final ObvaTorResolver resolver = new ObvaTorResolver(getContext(), (Workspace) workspaceView.getTag(), true);
        resolver.setTargetItem(originShortcutItem);
        resolver.resolveItems();

        // Lets the caller carry on with its own click handling for the original icon view.
        if (externalClickListener != null) {
            externalClickListener.onClick(originView);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives the app kind when the app preference link is clicked.
     */
    public interface Listener {
        void onClickSettingsAppPrefsApp(String appKind);
    }
}
