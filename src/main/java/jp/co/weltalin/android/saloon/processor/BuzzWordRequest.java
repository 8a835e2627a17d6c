/*
 * Describes the GET request for the buzzword ranking used by BuzzWordProcessor: a fixed URL with
 * five query parameters, built in the constructor, plus a header map holding the caller's user
 * agent.
 */
package jp.co.weltalin.android.saloon.processor;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.saloon.http.Request;
import jp.co.weltalin.android.saloon.http.UrlBuilder;

public class BuzzWordRequest extends Request{

    private static final String API_HOST = "entrypoint.search.yahooapis.jp";
    private static final String API_PATH = "v1/hub/pickup_ranking";

    private static final String APPID = "YOUR_APP_ID";

    private static final String PARAM_FIELD_APPID = "appid";

    private static final String PARAM_FIELD_OUTPUT = "output";
    private static final String PARAM_FIELD_DEVICE = "device";
    private static final String PARAM_FIELD_SRC = ".src";
    private static final String PARAM_FIELD_GRANT = "grant_from";

    private static final String OUTPUT_JSON = "json";
    private static final String OUTPUT_DEVICE = "smt";
    private static final String OUTPUT_SRC = "saloon_krank";
    private static final String OUTPUT_GRANT = "no";

    /**
     * Built for each instance from the user agent given to the constructor.
     */
    private final Map<String, String> mHeaders;

    public BuzzWordRequest(String userAgent) {
        super("GET", buildUrl());
        mHeaders = buildHeaders(userAgent);
    }

    /**
     * Takes no input, so every instance points at the same URL. Parameters go in the order appid,
     * .src, output, device, grant_from, and output=json matches what BuzzWordParser reads.
     */
    private static String buildUrl() {
        final UrlBuilder builder = new UrlBuilder();

        builder.scheme("http");
        builder.host(API_HOST);
        builder.path(API_PATH);
        builder.query(PARAM_FIELD_APPID, APPID);
        builder.query(PARAM_FIELD_SRC, OUTPUT_SRC);
        builder.query(PARAM_FIELD_OUTPUT, OUTPUT_JSON);
        builder.query(PARAM_FIELD_DEVICE, OUTPUT_DEVICE);
        builder.query(PARAM_FIELD_GRANT, OUTPUT_GRANT);
        return builder.toString();
    }

    /**
     * Only User-Agent is set; unlike AssistSearchRequest, no Accept-Encoding header is added.
     */
    private static Map<String, String> buildHeaders(String userAgent) {

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgent);

        return headers;
    }

}
