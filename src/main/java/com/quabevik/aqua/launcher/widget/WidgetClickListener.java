/*
 * Routes clicks from three one-touch-dial screens through one listener, choosing the action by the
 * kind code given at construction. It casts the stored target to the type that kind expects. Kind
 * 0 forwards the view to the calling fragment's change handler, kind 1 closes the dial activity,
 * and any other value opens the system's new-contact editor from the register fragment.
 */
package com.quabevik.aqua.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.ult.UltConst;

public final class WidgetClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Must match kind: for example, kind 1 paired with a fragment target fails with
     * ClassCastException at the cast.
     */
    public final Object target;

    public WidgetClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ComponentActivity componentActivity;
        switch (this.kind) {
            case 0:
                ((OneTouchDialCallingFragment) this.target).onChangeClick(view);
                return;
            case 1:
                OneTouchDialActivity oneTouchDialActivity = (OneTouchDialActivity) this.target;
                oneTouchDialActivity.finish();
                return;
            // Every kind other than 0 and 1, for example 2, lands here.
            default:
                RegisterContactFragment registerContactFragment = (RegisterContactFragment) this.target;
                Context context = view.getContext();
                OneTouchDialTracker.INSTANCE.logChooseNumber(context, UltConst.Slk.NEWDATA);
                FragmentActivity hostActivity = registerContactFragment.getActivity();
                // The editor starts only when the fragment sits in a OneTouchDialActivity; with no
                // host, or another activity type, the click logs NEWDATA and does nothing more.
                if (hostActivity instanceof OneTouchDialActivity) {
                    componentActivity = (OneTouchDialActivity) hostActivity;
                } else {
                    componentActivity = null;
                }
                if (componentActivity != null) {
                    // INSERT on the raw-contact directory type opens the contacts editor, and the
                    // extra asks it to close once saving completes. Request code 120 lets the host
                    // activity recognise the result in onActivityResult.
                    Intent intent = new Intent("android.intent.action.INSERT");
                    intent.setType("vnd.android.cursor.dir/raw_contact");
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    componentActivity.startActivityForResult(intent, 120);
                    return;
                }
                return;
        }
    }
}
