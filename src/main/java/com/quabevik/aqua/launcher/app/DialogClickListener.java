/*
 * Handles a dialog button click in one of two ways chosen by kind, casting the three objects to
 * the types that kind's caller passed. Kind 0 logs the lock screen dialog's off click and reports
 * whether the live wallpaper controller is enabled. Every other kind cancels the first app install
 * dialog shown over the footer editor.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.quasalio.UltTracker;
import app.wallpaper.LiveWallpaperController;
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView;
import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DialogClickListener(Object first, Object second, kotlin.Function<?> third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ClientHolder this$0 = (ClientHolder) this.first;
                LiveWallpaperController liveWallpaperController = (LiveWallpaperController) this.second;
                Function1 onCompletedSetting = (Function1) this.third;
                UltTracker.logClickWithDefaults(this$0.client, UltConst.PageType.LOCKSCREEN_DIALOG, UltConst.Sec.LOCKSCREEN, UltConst.Slk.OFF, null, 16);
                // The callback receives the controller's current state for the client, read after
                // the click has been logged.
                onCompletedSetting.invoke(liveWallpaperController.isEnabled(this$0.client));
                return;
            default:
                FooterEditorHomeScreenView this$02 = (FooterEditorHomeScreenView) this.first;
                Dismissible dismiss = (Dismissible) this.second;
                Function0 action = (Function0) this.third;
                UltTracker.logClickWithDefaults(this$02.getContext(), UltConst.PageType.PREVIOUS_ITEMS_VIEW, UltConst.Sec.FIRST_APP_INSTALL_DIALOG, UltConst.Slk.CANCEL, null, 16);
                // The dialog is dismissed before the optional action runs. Both preferences are
                // set to true only after the action, so an action that throws leaves them unset.
                dismiss.dismiss();
                if (action != null) {
                    action.invoke();
                }
                PrefsHelper.BoolKey boolKey = LauncherPrefsKeys.isShowIntroduceAppDrawer;
                Context context = this$02.getContext();
                Boolean value = Boolean.TRUE;
                boolKey.setValue(context, value);
                LauncherPrefsKeys.isFirstAppInstallDialogShown.setValue(this$02.getContext(), value);
                return;
        }
    }
}
