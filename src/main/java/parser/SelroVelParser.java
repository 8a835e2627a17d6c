/*
 * Turns a JSON response into a SelroVelHolder, parsing the items array into data and the optional
 * random array into history. parseItems maps each array element to a SelroVelData. It converts the
 * start and end dates to epoch milliseconds with a per-thread SimpleDateFormat from
 * DateFormatCache. It fills the dialog and notification parts only when those objects are present.
 */
package parser;

import app.oblaro.SelroVelHolder;
import util.date.DateFormatCache;
import util.date.SimpleDateFormatThreadLocal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.lib.selrovel.model.SelroVelData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for parsing of SelroVel responses
 * and creating a SelroVelData objects.
 */
public class SelroVelParser {

    public SelroVelHolder parse(JSONObject response, boolean isHighResolution) throws ParseException, JSONException {
        // With neither key, the shared SelroVelHolder.instance is returned rather than a new
        // holder.
        if (!response.has("items") && !response.has("random")) {
            return SelroVelHolder.instance;
        }

        // Once either key exists, items is required, since getJSONArray throws JSONException when
        // it is absent; a missing random yields an empty history instead.
        List<SelroVelData> data = parseItems(response.getJSONArray("items"), isHighResolution);
        List<SelroVelData> history = response
                .has("random") ? parseItems(response.getJSONArray("random"), isHighResolution) : Collections
                .<SelroVelData>emptyList();

        SelroVelHolder holder = new SelroVelHolder();
        holder.setData(data);
        holder.setHistory(history);

        return holder;
    }

    /**
     * A missing required string or an unparseable date throws and discards the whole list, so one
     * bad element fails the call.
     */
    public final List<SelroVelData> parseItems(JSONArray data, boolean isHighResolution) throws ParseException, JSONException {
        // One cached thread-local formatter per pattern
        ThreadLocal<SimpleDateFormat> local = DateFormatCache.formatCache.get("yyyy-MM-dd'T'HH:mm:ssZ");
        // On the first use of this pattern the ThreadLocal is created and stored, and later calls
        // reuse it.
        if (local == null) {
            local = new SimpleDateFormatThreadLocal("yyyy-MM-dd'T'HH:mm:ssZ");
            DateFormatCache.formatCache.put("yyyy-MM-dd'T'HH:mm:ssZ", local);
        }

        // SimpleDateFormat is not thread-safe; the ThreadLocal gives each thread its own instance,
        // reused for every element below.
        SimpleDateFormat format = local.get();

        ArrayList<SelroVelData> items = new ArrayList<>(data.length());

        SelroVelData connectData;
        for (int i = 0, size = data.length(); i < size; ++i) {
            JSONObject object = data.getJSONObject(i);
            connectData = new SelroVelData();

            connectData.id = object.getString("id");
            connectData.startDateString = object.getString("start_date");
            // getTime converts the parsed Date to milliseconds since the epoch; the raw string is
            // kept alongside it.
            connectData.startDate = format.parse(connectData.startDateString).getTime();

            connectData.endDateString = object.getString("end_date");
            connectData.endDate = format.parse(connectData.endDateString).getTime();

            // app_version falls back to 0 and package_name to null when absent.
            connectData.appVersion = object.optInt("app_version", 0);
            connectData.packageName = object.optString("package_name", null);

            JSONObject dialog = object.optJSONObject("dialog");
            if (dialog != null) {
                connectData.hasDialog = true;
                // Every dialog string except the image and icon URLs is required; getString throws
                // if one is missing.
                connectData.dialog.showTiming = dialog.getString("show_timing");
                connectData.dialog.title = dialog.getString("title");
                connectData.dialog.message = dialog.getString("message");
                connectData.dialog.positiveButtonLabel = dialog.getString("positive_button");
                connectData.dialog.negativeButtonLabel = dialog.getString("negative_button");
                connectData.dialog.neutralButtonLabel = dialog.getString("neutral_button");
                // The image URL key depends on isHighResolution; optString yields an empty string
                // when that key is missing.
                if (isHighResolution) {
                    connectData.dialog.imageUrl = dialog.optString("xh_image_url");
                } else {
                    connectData.dialog.imageUrl = dialog.optString("xxh_image_url");
                }
                // isNull is true for both a missing key and JSON null, so iconUrl is left
                // untouched in those cases.
                if (!dialog.isNull("icon_url")) {
                    connectData.dialog.iconUrl = dialog.optString("icon_url");
                }
                connectData.dialog.linkUrl = dialog.getString("link_url");
            }

            JSONObject notification = object.optJSONObject("notification");
            if (notification != null) {
                connectData.hasNotification = true;
                connectData.notification.title = notification.getString("title");
                connectData.notification.message = notification.getString("message");
                connectData.notification.ticker = notification.getString("ticker");
                // Only link_url falls back to null here; icon_url and summary_text fall back to an
                // empty string.
                connectData.notification.linkUrl = notification.optString("link_url", null);
                connectData.notification.iconUrl = notification.optString("icon_url");
                connectData.notification.summary = notification.optString("summary_text");
            }

            items.add(connectData);
        }

        return items;
    }
}
