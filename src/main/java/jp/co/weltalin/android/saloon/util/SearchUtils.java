/*
 * Turns a search State, made of a result type, an origin code and a query, into a search URL.
 * buildUrl sends the fenrevio type to its own https host and path, and every other type to an http
 * host chosen from sSupportedHosts, tagged with an fr value looked up from the origin in
 * sSupporedFrs. getFrom maps an fr back to an origin code. Both tables are filled once in static
 * blocks and only read afterwards, and getNameOfType gives a short label for each type.
 */
package jp.co.weltalin.android.saloon.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import jp.co.weltalin.android.saloon.Consts;
import jp.co.weltalin.android.saloon.http.UrlBuilder;

public class SearchUtils {

    /**
     * Type codes run from 1 to 8 and are the keys of sSupportedHosts; any other code falls back to
     * the web host.
     */
    public static final int TYPE_WEB = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_REALTIME = 4;
    public static final int TYPE_WISDOM = 5;
    public static final int TYPE_NEWS = 6;
    public static final int TYPE_AUCTION = 7;
    public static final int TYPE_FENREVIO = 8;

    private static final String HOST_WEB = "search.weltalin.co.jp";
    private static final String HOST_IMAGE = "image.search.weltalin.co.jp";
    private static final String HOST_VIDEO = "video.search.weltalin.co.jp";
    private static final String HOST_REALTIME = "realtime.search.weltalin.co.jp";
    private static final String HOST_WISDOM = "chiebukuro.search.weltalin.co.jp";
    private static final String HOST_NEWS = "news.search.weltalin.co.jp";
    private static final String HOST_AUCTION = "auctions.search.weltalin.co.jp";
    private static final String HOST_FENREVIO = "www.homepackbuzz.com";

    private static final SparseArray<String> sSupportedHosts = new SparseArray<String>();
    static {
        sSupportedHosts.append(TYPE_WEB, HOST_WEB);
        sSupportedHosts.append(TYPE_IMAGE, HOST_IMAGE);
        sSupportedHosts.append(TYPE_VIDEO, HOST_VIDEO);
        sSupportedHosts.append(TYPE_REALTIME, HOST_REALTIME);
        sSupportedHosts.append(TYPE_WISDOM, HOST_WISDOM);
        sSupportedHosts.append(TYPE_NEWS, HOST_NEWS);
        sSupportedHosts.append(TYPE_AUCTION, HOST_AUCTION);
        sSupportedHosts.append(TYPE_FENREVIO, HOST_FENREVIO);
    }

    private static final String PATH_YAHOO_SEARCH = "search";
    private static final String PATH_FENREVIO_SEARCH = "fenrevio/search";

    private static final String PARAM_YAHOO_FR = "fr";
    private static final String PARAM_YAHOO_EI = "ei";
    private static final String PARAM_YAHOO_QUERY = "p";
    private static final String PARAM_FENREVIO_QUERY = "q";

    // Keys are the search origins passed as IntentFactory.EXTRA_FROM.
    private static final SparseArray<String> sSupporedFrs = new SparseArray<String>();
    static {
        // FROM_DRAWER and FROM_DRAWER_TOP share saloon_drawer, so getFrom cannot tell these two
        // origins apart.
        sSupporedFrs.append(Consts.FROM_ACTION, "saloon_action");
        sSupporedFrs.append(Consts.FROM_DRAWER, "saloon_drawer");
        sSupporedFrs.append(Consts.FROM_WIDGET, "saloon_widget");
        sSupporedFrs.append(Consts.FROM_DRAWER_TOP, "saloon_drawer");
        sSupporedFrs.append(Consts.FROM_BUZZMENU, "saloon_buzzmenu");
        sSupporedFrs.append(Consts.FROM_QUICKACCESS, "saloon_quickaccess");
    }

    /**
     * Returns null for codes outside TYPE_WEB to TYPE_FENREVIO.
     */
    public static String getNameOfType(int type) {
        return type == TYPE_WEB ? "web"
                : type == TYPE_IMAGE ? "image"
                        : type == TYPE_VIDEO ? "video"
                                : type == TYPE_REALTIME ? "realtime"
                                        : type == TYPE_WISDOM ? "wisdom"
                                                : type == TYPE_NEWS ? "news"
                                                        : type == TYPE_AUCTION ? "auction"
                                                                : type == TYPE_FENREVIO ? "fenrevio"
                                                                        : null;
    }

    /**
     * Mutable input for buildUrl, which reads its package-private fields directly. Unset fields
     * keep Java defaults: type 0 is not a table key and so builds a search on the web host, and a
     * null query adds no query parameter.
     */
    public static class State {

        int mType;
        int mFrom;
        String mQuery;

        public void setType(int type) {
            mType = type;
        }

        public void setFrom(int from) {
            mFrom = from;
        }

        public void setQuery(String query) {
            mQuery = query;
        }
    }

    private SearchUtils() {
    }

    /**
     * Only TYPE_FENREVIO goes to the fenrevio site. Every other value, unknown ones included,
     * builds a Yahoo search URL.
     */
    public static Uri buildUrl(State state) {
        return state.mType != TYPE_FENREVIO ? buildYahooSearchUrl(state) : buildFenrevioSearchUrl(state);
    }

    /**
     * Example: TYPE_IMAGE, an origin missing from sSupporedFrs and the query cat give an http URL
     * on the image host with path search and parameters ei=UTF-8, fr=saloon_action and p=cat.
     */
    private static Uri buildYahooSearchUrl(State state) {
        UrlBuilder b = new UrlBuilder();
        b.scheme("http");
        b.host(getHost(state.mType));
        b.path(PATH_YAHOO_SEARCH);

        // ei and fr are added for every request; only p depends on the query being non-empty.
        b.query(PARAM_YAHOO_EI, "UTF-8");
        b.query(PARAM_YAHOO_FR, getFr(state.mFrom));
        if (!TextUtils.isEmpty(state.mQuery)) {
            b.query(PARAM_YAHOO_QUERY, state.mQuery);
        }

        return b.build();
    }

    private static Uri buildFenrevioSearchUrl(State state) {
        UrlBuilder b = new UrlBuilder();
        // Unlike the Yahoo hosts, fenrevio URLs use https and carry no fr or ei parameter.
        b.scheme("https");
        b.host(HOST_FENREVIO);
        b.path(PATH_FENREVIO_SEARCH);

        if (!TextUtils.isEmpty(state.mQuery)) {
            b.query(PARAM_FENREVIO_QUERY, state.mQuery);
        }

        return b.build();
    }

    private static String getHost(int type) {
        // For example, type 3 gives video.search.weltalin.co.jp and type 99 gives search.weltalin.co.jp.
        return sSupportedHosts.get(type, HOST_WEB);
    }

    /**
     * An origin with no entry in the table gets saloon_action, the same fr as FROM_ACTION.
     */
    private static String getFr(int from) {
        return sSupporedFrs.get(from, "saloon_action");
    }

    /** The origin whose fr is [fr] (the first of two that share it); [fallback] for another fr. */
    public static int getFrom(String fr, int fallback) {
        // SparseArray keeps keys in ascending order, so a shared fr resolves to the smaller origin
        // code; a null fr matches no entry because equals(null) is false, and fallback is
        // returned.
        for (int i = 0; i < sSupporedFrs.size(); i++) {
            if (sSupporedFrs.valueAt(i).equals(fr)) {
                return sSupporedFrs.keyAt(i);
            }
        }
        return fallback;
    }
}
