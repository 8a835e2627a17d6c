/*
 * A JSON-bound answer carrying a compatibility verdict string and an optional custom message.
 * Unknown properties are skipped.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FenrevioDownloadabilityResponse {
    /**
     * These five values are the verdicts this class names. Compare them with equals, since the
     * field holds text parsed from JSON.
     */
    public static final String BACKWARD_COMPATIBLE_PASS = "pass";
    public static final String BACKWARD_COMPATIBLE_CRITICAL = "critical";
    public static final String BACKWARD_COMPATIBLE_WARNING = "warning";
    public static final String BACKWARD_COMPATIBLE_BRAND_NEW = "brandnew";
    public static final String BACKWARD_COMPATIBLE_BAD_REQUEST = "badrequest";

    /**
     * Null when the JSON has no such property, and then it matches none of the constants above.
     */
    private String backwardCompatible;
    private String customMessage;

    public String getBackwardCompatible() {
        return backwardCompatible;
    }

    public String getCustomMessage() {
        return customMessage;
    }
}
