/*
 * Forwards a dialog's cancel event to the web view client's session reset, whatever the dialog and
 * however it was cancelled.
 */
package app.deviceid;

import android.content.DialogInterface;

import com.quabevik.aqua.homepackbuzz.client.android.HomepackbuzzWebViewClient;

public class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final HomepackbuzzWebViewClient client;

    public DialogCancelListener(HomepackbuzzWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.client.onSessionReset();
    }

}
