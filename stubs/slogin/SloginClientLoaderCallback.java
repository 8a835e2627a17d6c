// Stand-in for the login SDK's silent-login (slogin) loader, which posts the deep link's ID token to
// the login server's /slogin endpoint. The server can't be had, so the loader answers
// "not signed in" and the callback gets onSloginFailure.
package slogin;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class SloginClientLoaderCallback implements LoaderManager.LoaderCallbacks<String> {
    public static final String NOT_SIGNED_IN = "not_signed_in";

    private final Context context;
    private final SloginCallback callback;

    public SloginClientLoaderCallback(Context context, SloginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new Loader<String>(context) {
            @Override
            protected void onStartLoading() {
                deliverResult(NOT_SIGNED_IN);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String errorCode) {
        callback.onSloginFailure(errorCode);
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }
}
