/*
 * Turns a suggestion API response body into rows for the suggest table: the JSON object's "Result"
 * array of strings is walked in order, and each string becomes one row built by
 * HistoryTable.buildSuggestValues.
 */
package jp.co.weltalin.android.saloon.processor;

import android.content.ContentValues;

import jp.co.weltalin.android.saloon.database.table.HistoryTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistSearchParser {

    private static final String JSON_FIELD_RESULT = "Result";

    public static ContentValues[] parse(byte[] body) throws JSONException {
        ContentValues[] candidates;
        ContentValues suggest;

        // A null body is reported as a JSONException, so callers handle it the same way as
        // malformed JSON.
        if (body == null) {
            throw new JSONException("JSON body is empty");
        }

        final String json = new String(body);
        final JSONArray results = new JSONObject(json).getJSONArray(JSON_FIELD_RESULT);

        final int limit = results.length();
        candidates = new ContentValues[limit];

        for (int i = 0; i < limit; i++) {
            final String query = results.getString(i);
            suggest = HistoryTable.buildSuggestValues(query);
            candidates[i] = suggest;
        }

        return candidates;
    }

}
