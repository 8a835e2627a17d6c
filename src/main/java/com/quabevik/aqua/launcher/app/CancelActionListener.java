/*
 * Cancel listener shared by two dialogs; action selects both the behaviour and the meaning of the
 * three untyped fields, and both branches log the cancel as a CANCEL click through UltTracker.
 */
package com.quabevik.aqua.launcher.app;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.quabevik.aqua.launcher.app.settings.BadgeSettingsActivity;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;

import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.SectionDialogLinks;
import app.quasalio.UltTracker;

public final class CancelActionListener implements DialogInterface.OnCancelListener {

    public final int action;

    public final Object owner;

    public final Object target;

    public final Object extra;

    public CancelActionListener(Object owner, Object target, Object extra, int action) {
        this.action = action;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Action 0 expects a HomeActivity, an ApplicationItem and a View, and still launches the
        // item on cancel; any other value expects a BadgeItem, a CompoundButton and
        // SectionDialogLinks, and fields of other types throw ClassCastException at the casts.
        switch (this.action) {
            case 0:
                HomeActivity homeActivity = (HomeActivity) this.owner;
                AbsItem absItem = (AbsItem) this.target;
                View view = (View) this.extra;
                homeActivity.launchApplicationItem((ApplicationItem) absItem, view);
                UltTracker.logClickWithDefaults(homeActivity, UltConst.PageType.APPDRAWER, UltConst.Sec.BUZZHOME_WIDGET_SUGGEST_FROM_FAKE, UltConst.Slk.CANCEL, null, 16);
                return;
            default:
                BadgeSettingsActivity.BadgeItem badgeItem = (BadgeSettingsActivity.BadgeItem) this.owner;
                CompoundButton button = (CompoundButton) this.target;
                SectionDialogLinks links = (SectionDialogLinks) this.extra;
                // Unchecking the switch and saving false keeps the shown state and the stored
                // setting in step.
                button.setChecked(false);
                badgeItem.saveEnabled(false);
                UltTracker.logClickWithDefaults(links.getContext(), SectionDialogLinks.Companion.getPageType(), links.getSec(), UltConst.Slk.CANCEL, null, 16);
                return;
        }
    }
}
