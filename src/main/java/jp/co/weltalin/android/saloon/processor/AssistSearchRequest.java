/*
 * Builds the GET request for query suggestions. The constructor assembles the URL from the fixed
 * scheme, host, path and four query parameters, and builds a header map once, which getHeaders
 * then returns on every call.
 */
package jp.co.weltalin.android.saloon.processor;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.saloon.http.Request;
import jp.co.weltalin.android.saloon.http.UrlBuilder;

public class AssistSearchRequest extends Request {

    // The host setting (res/values/servers.xml) names the search API's host.
    private static final String API_HOST = com.quabevik.aqua.launcher.app.LauncherApplication.AppRuntime.getApplication()
            .getString(jp.co.weltalin.android.saloon.R.string.assist_search_api_host);
    private static final String API_PATH = "SuggestSearchService/V4/webassistSearch";

    private static final String APPID = "YOUR_APP_ID";

    private static final String PARAM_FIELD_APPID = "appid";
    private static final String PARAM_FIELD_OUTPUT = "output";
    private static final String PARAM_FIELD_QUERY = "p";
    private static final String PARAM_FIELD_SOURCE = "src";

    private static final String OUTPUT_JSON = "json";
    private static final String SOURCE_SEARCH = "srch";

    private final Map<String, String> mHeaders;

    /**
     * Both the URL and the headers are fixed at construction, and the query goes into the "p"
     * parameter.
     */
    public AssistSearchRequest(String query, String userAgent) {
        super("GET", buildUrl(query));
        mHeaders = buildHeaders(userAgent);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Parameters are added in the order appid, output, p, src, and output is always json, which is
     * the format AssistSearchParser reads.
     */
    private static String buildUrl(String query) {
        final UrlBuilder builder = new UrlBuilder();
        builder.scheme("http");
        builder.host(API_HOST);
        builder.path(API_PATH);
        builder.query(PARAM_FIELD_APPID, APPID);
        builder.query(PARAM_FIELD_OUTPUT, OUTPUT_JSON);
        builder.query(PARAM_FIELD_QUERY, query);
        builder.query(PARAM_FIELD_SOURCE, SOURCE_SEARCH);
        return builder.toString();
    }

    /**
     * Sends the caller's user agent and accepts deflate and gzip, which gives the header value
     * "deflate,gzip".
     */
    private static Map<String, String> buildHeaders(String userAgent) {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgent);
        String encodingValue = (new StringBuilder())
                .append("deflate")
                .append(",")
                .append("gzip")
                .toString();

        headers.put("Accept-Encoding", encodingValue);
        return headers;
    }
}
