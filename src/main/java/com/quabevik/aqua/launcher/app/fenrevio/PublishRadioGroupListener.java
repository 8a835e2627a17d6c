package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quabevik.aqua.launcher.buzzhome.R;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

/**
 * Any change in the publish radio group restores the orange tint on all three buttons and hides
 * the publish error text and icon.
 */
public final class PublishRadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    public final FenrevioUploadFormPanel host;

    public PublishRadioGroupListener(FenrevioUploadFormPanel fenrevioUploadFormPanel) {
        this.host = fenrevioUploadFormPanel;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        FenrevioUploadFormPanel fenrevioUploadFormPanel = this.host;
        Intrinsics.checkParameterIsNotNull(fenrevioUploadFormPanel, "this$0");
        RadioButton radioButton = fenrevioUploadFormPanel.publishRadioButtonPublic;
        if (radioButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("publishRadioButtonPublic");
            throw null;
        }
        // The checked id is not consulted; every button is reset whichever one was chosen.
        radioButton.setButtonTintList(ContextCompat.getColorStateList(fenrevioUploadFormPanel.getContext(), R.color.orange_f3784d));
        RadioButton radioButton2 = fenrevioUploadFormPanel.publishRadioButtonUnlisted;
        if (radioButton2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("publishRadioButtonUnlisted");
            throw null;
        }
        radioButton2.setButtonTintList(ContextCompat.getColorStateList(fenrevioUploadFormPanel.getContext(), R.color.orange_f3784d));
        RadioButton radioButton3 = fenrevioUploadFormPanel.publishRadioButtonPrivacy;
        if (radioButton3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("publishRadioButtonPrivacy");
            throw null;
        }
        radioButton3.setButtonTintList(ContextCompat.getColorStateList(fenrevioUploadFormPanel.getContext(), R.color.orange_f3784d));
        // The error text and icon must both be initialized, or this throws naming the missing one;
        // the text is checked first.
        View view = fenrevioUploadFormPanel.publishErrorText;
        if (view != null) {
            // GONE: hidden and taking no layout space.
            view.setVisibility(View.GONE);
            View view2 = fenrevioUploadFormPanel.publishErrorIcon;
            if (view2 != null) {
                view2.setVisibility(View.GONE);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("publishErrorIcon");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("publishErrorText");
            throw null;
        }
    }
}
