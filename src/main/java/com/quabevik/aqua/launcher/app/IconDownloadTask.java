/*
 * Fetches an icon URL synchronously with the shared OkHttp client and decodes the body into a
 * BitmapDrawable with the dialog's resources; BriroZoDialog runs it on the io scheduler, so the
 * blocking call stays off the main thread.
 */
package com.quabevik.aqua.launcher.app;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.util.concurrent.Callable;

import jp.co.weltalin.android.kisekae.infrastructure.okhttp.OkHttpClients;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class IconDownloadTask implements Callable {

    public final BriroZoDialog dialog;

    public final String iconUrl;

    public IconDownloadTask(BriroZoDialog briroZoDialog, String iconUrl) {
        this.dialog = briroZoDialog;
        this.iconUrl = iconUrl;
    }

    @Override
    public final Object call() throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(this.iconUrl);
        Request request = builder.build();
        Response response = OkHttpClients.INSTANCE.getInstance().newCall(request).execute();
        try {
            // A non-2xx status or a missing body yields null, and network failures surface as
            // IOException; the finally block closes the response on every path, including after
            // the body is read.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    byte[] bytes = body.bytes();
                    return new BitmapDrawable(this.dialog.getContext().getResources(),
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
            }
            return null;
        } finally {
            response.close();
        }
    }
}
