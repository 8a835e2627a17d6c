/*
 * Confirms deletion of a one-touch-dial contact. When the dialog button fires, onClick logs the OK
 * choice, removes the stored contact at the index captured at construction, and then finishes the
 * calling fragment's activity. The context, index and fragment are fixed when the listener is
 * built, so a listener made for one contact always deletes that same index.
 */
package com.quabevik.aqua.launcher.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.quabevik.aqua.launcher.widget.data.ContactManager;

import jp.co.weltalin.android.ult.UltConst;

public final class DialConfirmClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final int contactIndex;
    public final OneTouchDialCallingFragment callingFragment;

    public DialConfirmClickListener(Context context, int contactIndex, OneTouchDialCallingFragment callingFragment) {
        this.context = context;
        this.contactIndex = contactIndex;
        this.callingFragment = callingFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Context context = this.context;
        int contactIndex = this.contactIndex;
        OneTouchDialCallingFragment callingFragment = this.callingFragment;
        OneTouchDialTracker.INSTANCE.logDeleteDialog(context, UltConst.Slk.OK);
        ContactManager.INSTANCE.removeContactItem(context, contactIndex);
        Activity activity = callingFragment.getActivity();
        // getActivity() is null once the fragment is detached; the contact is still removed, but
        // nothing is finished.
        if (activity != null) {
            activity.finish();
        }
    }
}
