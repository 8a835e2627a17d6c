/*
 * Supplies the buzzword list. It reads the list from shared preferences when the last successful
 * fetch is less than five minutes old. Otherwise it fetches the list over HTTP with SyncHttpClient
 * and parses it through BuzzWordParser, which also refreshes the stored copy. The result is kept
 * in a static field shared by all instances.
 */
package jp.co.weltalin.android.saloon.processor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import jp.co.weltalin.android.saloon.http.Request;
import jp.co.weltalin.android.saloon.http.Response;
import jp.co.weltalin.android.saloon.http.SyncHttpClient;
import jp.co.weltalin.android.saloon.util.BuzzWordItem;
import jp.co.weltalin.android.saloon.util.Logger;

public class BuzzWordProcessor {

    private static List<BuzzWordItem> list;

    private static final int READ_TIMEOUT = 2500;

    private SyncHttpClient mHttpClient;
    private final String mUserAgent;

    private Context mContext;

    public BuzzWordProcessor(Context context, String userAgent) {
        this.mContext = context;

        this.mUserAgent = userAgent;
        this.mHttpClient = new SyncHttpClient();
    }

    public List<BuzzWordItem> process() {

        try {
            boolean bBuzzApiNull = false;

            long currentTime = System.currentTimeMillis();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

            // Buzzword Data APIを呼んだ時間
            Long lStored = sharedPreferences.getLong("buzzword_api_access_time", 0);

            // バズワードAPIを読み出してから5分以内の場合はSharePrefから、そうじゃない場合はHTTPから読み込む
            if (lStored == 0 || currentTime - lStored > 5 * 60 * 1000) {

                bBuzzApiNull = true;

            } else {

                bBuzzApiNull = false;

            }

            if(!bBuzzApiNull) {

                list = BuzzWordParser.getBuzzWordData(mContext);

            } else {

                final Response response = request();
                final byte[] body = response.getBody();
                list = BuzzWordParser.parse(body, mContext);

            }

        } catch (Exception e) {

            // On any failure the method returns whatever the static list last held, which is null
            // if nothing has been assigned in this process.
            Logger.error(e);

        }

        return list;

    }

    public Response request() throws Exception {

        final Request request = new BuzzWordRequest(mUserAgent.toString());
        final int status = mHttpClient.execute(request, 1000, READ_TIMEOUT);

        // Any status other than 200 becomes an exception, which process catches and logs.
        if (status != 200) {
            throw new Exception("Failed to send request:" + status);
        }

        final Response response = mHttpClient.receive();
        return response;
    }

}
