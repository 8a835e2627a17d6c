/*
 * Touch listener that hides the soft keyboard for the upload form's description field and removes
 * that field's focus whenever the view it is attached to is touched.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

import app.util.LauncherUtils;

public final class DescriptionTouchListener implements View.OnTouchListener {
    public final FenrevioUploadFormPanel this$0;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        FenrevioUploadFormPanel this$0 = this.this$0;
        Intrinsics.checkParameterIsNotNull(this$0, "this$0");
        Context mContext = this$0.context;
        EditText editText = this$0.descEditText;
        // descEditText is a late-initialized view of the panel; if it is not bound yet, any touch
        // throws UninitializedPropertyAccessException.
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("descEditText");
            throw null;
        }
        LauncherUtils.hideSoftKeyboard(mContext, editText);
        EditText editText2 = this$0.descEditText;
        if (editText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("descEditText");
            throw null;
        }
        editText2.clearFocus();
        // Returning false leaves the event unconsumed, so the touched view still handles it as
        // usual.
        return false;
    }

    public DescriptionTouchListener(FenrevioUploadFormPanel fenrevioUploadFormPanel) {
        this.this$0 = fenrevioUploadFormPanel;
    }
}
