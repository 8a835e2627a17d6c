/*
 * Clears the upload form's publish-setting error as soon as any radio option is chosen: all three
 * options get the orange tint back and the error text and icon are hidden. The checked id is
 * ignored, so every selection change resets the form the same way.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quabevik.aqua.launcher.buzzhome.R;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class PublishRadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    public final FenrevioUploadFormPanel host;

    public PublishRadioGroupListener(FenrevioUploadFormPanel fenrevioUploadFormPanel) {
        this.host = fenrevioUploadFormPanel;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        FenrevioUploadFormPanel fenrevioUploadFormPanel = this.host;
        Intrinsics.checkParameterIsNotNull(fenrevioUploadFormPanel, "this$0");
        RadioButton publicButton = fenrevioUploadFormPanel.publishRadioButtonPublic;
        // Each widget is a late-initialized property of the panel; reaching one before it is bound
        // throws UninitializedPropertyAccessException and stops the reset partway through.
        if (publicButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("publishRadioButtonPublic");
            throw null;
        }
        publicButton.setButtonTintList(ContextCompat.getColorStateList(fenrevioUploadFormPanel.getContext(), R.color.orange_f3784d));
        RadioButton unlistedButton = fenrevioUploadFormPanel.publishRadioButtonUnlisted;
        if (unlistedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("publishRadioButtonUnlisted");
            throw null;
        }
        unlistedButton.setButtonTintList(ContextCompat.getColorStateList(fenrevioUploadFormPanel.getContext(), R.color.orange_f3784d));
        RadioButton privacyButton = fenrevioUploadFormPanel.publishRadioButtonPrivacy;
        if (privacyButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("publishRadioButtonPrivacy");
            throw null;
        }
        privacyButton.setButtonTintList(ContextCompat.getColorStateList(fenrevioUploadFormPanel.getContext(), R.color.orange_f3784d));
        View errorText = fenrevioUploadFormPanel.publishErrorText;
        if (errorText != null) {
            // GONE: hidden and taking no layout space.
            errorText.setVisibility(View.GONE);
            // The icon is looked up only after the text is hidden, so an unbound icon throws with
            // the text already gone.
            View errorIcon = fenrevioUploadFormPanel.publishErrorIcon;
            if (errorIcon != null) {
                errorIcon.setVisibility(View.GONE);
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
