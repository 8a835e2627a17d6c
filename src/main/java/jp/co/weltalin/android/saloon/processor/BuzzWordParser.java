/*
 * Parses the ranking response into three BuzzWordItem objects and mirrors them in the default
 * shared preferences, so getBuzzWordData can rebuild the same list later without a network call.
 * parse writes indexed title and URL keys plus an access timestamp, and getBuzzWordData reads the
 * same indexed keys back.
 */
package jp.co.weltalin.android.saloon.processor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.saloon.util.BuzzWordItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuzzWordParser {
    /**
     * Reassigned to a fresh item at each loop step in both methods, so after a call it refers only
     * to the last item built.
     */
    private static BuzzWordItem currentItem;

    private static final int BUZZWORD_LIMIT = 3;

    private static final String JSON_FIELD_RESULT = "Result";
    private static final String JSON_FIELD_RANKING = "PickUpBurstRanking";

    /**
     * Always reads exactly BUZZWORD_LIMIT entries, so a ranking with fewer than three results
     * makes getJSONObject throw a JSONException.
     */
    public static List parse(byte[] body, Context context) throws JSONException {
        List<BuzzWordItem> buzzwords = new ArrayList<BuzzWordItem>();

        if (body == null) throw new JSONException("JSON body is empty");

        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreference.edit();

        String json = new String(body);
        JSONObject jsOriginData = new JSONObject(json);
        JSONArray jsArrData = jsOriginData.getJSONObject(JSON_FIELD_RANKING).getJSONArray(JSON_FIELD_RESULT);

        for(int i = 0; i < BUZZWORD_LIMIT; i++) {
            currentItem = new BuzzWordItem();

            // 各ワードデータの取得
            JSONObject jsData = jsArrData.getJSONObject(i);

            // 次項ワード タイトルの取得
            String title = jsData.getString("Title");
            // Returning here skips commit, so nothing put into the editor during this call is
            // saved, and the stored timestamp stays unchanged.
            if(title == null || title.length() == 0) return null;
            currentItem.setTitle(title);
            // Keys carry the loop index, running from "buzzword_title0" to "buzzword_title2".
            editor.putString("buzzword_title" + i, title);

            // 次項ワード SerpURLの取得
            String serpUrl = jsData.getJSONObject("SearchLinkUrl").getString("WebSearchLinkUrl");

            String detail = "&fr=saloon_krank"; // 検索区分追加
            String url = serpUrl + detail;
            if(url == null || url.length() == 0) return null;
            currentItem.setUrl(url);
            editor.putString("buzzword_url" + i, url);

            buzzwords.add(currentItem);
        }

        // The timestamp is written only after all three items have parsed, and BuzzWordProcessor
        // compares it with the current time to decide whether to reuse these values.
        long time = System.currentTimeMillis();

        editor.putLong("buzzword_api_access_time", time);
        editor.commit();

        return buzzwords;
    }

    public static List getBuzzWordData(Context context) {
        List<BuzzWordItem> buzzwords = new ArrayList<BuzzWordItem>();

        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);

        // Always returns three items, and an index with no stored keys yields a null title and
        // URL.
        for(int i = 0; i < BUZZWORD_LIMIT; i++) {
            currentItem = new BuzzWordItem();

            // ワード タイトルの取得
            String title = sharedPreference.getString("buzzword_title" + i, null);
            currentItem.setTitle(title);

            // 次項ワード SerpURLの取得
            String url = sharedPreference.getString("buzzword_url" + i, null);
            currentItem.setUrl(url);

            buzzwords.add(currentItem);
        }

        return buzzwords;
    }

}
