/*
 * Handles the positive button of the delete-confirmation dialog: it deletes the shared login data,
 * and LogoutCallback then logs out the shown user.
 */
package jp.co.weltalin.cybevio.sso;

import android.content.DialogInterface;

import app.sharedata.SharedDataDeleter;

/**
 * ログイン情報削除
 */
public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final OneTapWebChromeClient chromeClient;

    public ConfirmDeleteListener(OneTapWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedDataDeleter deleter = new SharedDataDeleter(chromeClient.owner.getApplicationContext());
        // Passing this lets later steps reach the chrome client, and through it the owning
        // activity.
        deleter.start(new LogoutCallback(this));
    }
}
