/*
 * Builds the search URI from a query and a source tag, opens SearchActivity for a query, and
 * detects launches aimed at SearchActivity so they can be logged. A static host table feeds
 * buildSearchUri. The other two methods work on their own through SearchActivity.
 */
package jp.co.weltalin.android.saloon.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import jp.co.weltalin.android.saloon.http.UrlBuilder;
import app.quasalio.UltTracker;
import jp.co.weltalin.android.ult.UltConst;


import java.util.Objects;

import jp.co.weltalin.android.saloon.ui.SearchActivity;

public class SearchUtil {

    /**
     * Seven hosts keyed 1 to 7 in ascending order, which is the order SparseArray.append handles
     * cheaply. buildSearchUri reads only key 1, falling back to the same host if that key is
     * missing.
     */
    public static final SparseArray<String> searchHosts = new SparseArray<String>();
    static {
        searchHosts.append(1, "search.weltalin.co.jp");
        searchHosts.append(2, "image.search.weltalin.co.jp");
        searchHosts.append(3, "video.search.weltalin.co.jp");
        searchHosts.append(4, "realtime.search.weltalin.co.jp");
        searchHosts.append(5, "chiebukuro.search.weltalin.co.jp");
        searchHosts.append(6, "news.search.weltalin.co.jp");
        searchHosts.append(7, "auctions.search.weltalin.co.jp");
    }

    public static Uri buildSearchUri(SearchParams params) {
        UrlBuilder builder = new UrlBuilder();
        builder.scheme("https");
        // This check runs after the builder is set up but before any field is read, so a null
        // params throws NullPointerException and no URI is built.
        Objects.requireNonNull(params);
        String authority = searchHosts.get(1, "search.weltalin.co.jp");
        builder.host(authority);
        builder.path("search");
        builder.query("ei", "UTF-8");
        // A null or empty source is replaced by writing "saloon_others" into the caller's own
        // params object, so the caller sees the default afterwards.
        if (TextUtils.isEmpty(params.source)) {
            params.source = "saloon_others";
        }

        builder.query("fr", params.source);
        // For a null or empty query the p parameter is left out, and the URI carries only ei and
        // fr.
        if (!TextUtils.isEmpty(params.query)) {
            builder.query("p", params.query);
        }
        return builder.build();
    }

    public static void launchSearch(Context context, String query) {
        Intent intent = SearchActivity.SearchIntentFactory.createIntent(context, query);
        context.startActivity(intent);
    }

    public static boolean handleSearchShortcut(Context context, ComponentName componentName) {
        if (componentName != null && TextUtils.equals(componentName.getClassName(), SearchActivity.class.getName())) {
            // Logged through UltTracker as a SHORTCUT event of the Yahoo search page, the name as its
            // type (the page and key are my choice).
            UltTracker.logEventKey(context, UltConst.PageType.YAHOO_SEARCH, UltConst.EventName.SHORTCUT, UltConst.Key.TYPE, "saloon_search_app_shortcut");
            // Returns true only when the component's class name equals SearchActivity's. A null
            // component or any other class returns false and logs nothing.
            return true;
        }
        return false;
    }

    public static class SearchParams {
        public String query;
        public String source;
    }
}
