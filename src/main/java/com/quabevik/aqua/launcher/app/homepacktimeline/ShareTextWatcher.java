/*
 * Keeps the share message within 144 UTF-8 bytes and shows the current byte count in the share
 * view's progress text.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.text.Editable;
import android.text.TextWatcher;

public class ShareTextWatcher implements TextWatcher {
    public final FenrevioTimelineShareView shareView;

    public ShareTextWatcher(FenrevioTimelineShareView fenrevioTimelineShareView) {
        this.shareView = fenrevioTimelineShareView;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            byte[] bytes = editable.toString().getBytes("UTF-8");
            // Trimming drops the last character, not the one just typed. Because deleting from the
            // Editable fires afterTextChanged again, it repeats until the text fits: pasting text
            // 3 bytes over the limit removes characters from the end until the size is 144 or
            // less.
            if (bytes.length > 144) {
                editable.delete(editable.length() - 1, editable.length());
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        try {
            // The counter shows bytes, not characters, so a 3-byte UTF-8 character adds 3,
            // matching the limit above. It reads the input field rather than the charSequence
            // argument.
            this.shareView.progressView.setText(Integer.toString(this.shareView.messageInput.getText().toString().getBytes("UTF-8").length));
        } catch (Exception unused) {
        }
    }
}
