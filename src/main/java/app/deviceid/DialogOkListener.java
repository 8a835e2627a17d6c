/*
 * Resets the web view client's session when any dialog button is clicked, since the button in
 * which is ignored.
 */
package app.deviceid;

import android.content.DialogInterface;

import com.quabevik.aqua.homepackbuzz.client.android.HomepackbuzzWebViewClient;

public class DialogOkListener implements DialogInterface.OnClickListener {

    public final HomepackbuzzWebViewClient client;

    public DialogOkListener(HomepackbuzzWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.client.onSessionReset();
    }


}
