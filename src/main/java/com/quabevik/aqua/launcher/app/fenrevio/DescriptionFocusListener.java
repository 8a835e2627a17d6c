/*
 * Switches the upload form's description field between editing and display. On focus it clears the
 * hint and puts the caret at the end. On blur it restores the hint text and highlights hashtags.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;

public final class DescriptionFocusListener implements View.OnFocusChangeListener {

    public final FenrevioUploadFormPanel owner;

    public DescriptionFocusListener(FenrevioUploadFormPanel fenrevioUploadFormPanel) {
        this.owner = fenrevioUploadFormPanel;
    }

    @Override
    public final void onFocusChange(View view, boolean bl) {
        FenrevioUploadFormPanel owner = this.owner;
        if (bl) {
            owner.descEditText.setHint("");
            // Setting the text to its own plain-string copy drops any styling spans on it, so
            // editing starts from unstyled text.
            owner.descEditText.setText(owner.descEditText.getText().toString());
            owner.descEditText.setSelection(owner.descEditText.getText().length());
        } else {
            owner.descEditText.setHint(view.getContext().getString(R.string.fenrevio_upload_description_hint));
            owner.highlightHashtags();
        }
    }
}
