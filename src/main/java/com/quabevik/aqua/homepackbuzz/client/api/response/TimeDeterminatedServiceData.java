/*
 * Holds a ttl, a type name and a value of any kind, exposed only through getters; unknown JSON
 * properties are ignored.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeDeterminatedServiceData {
    private static final String TYPE_STRING = "string";
    private static final String TYPE_XML = "xml";
    private static final String TYPE_JSON = "json";
    private static final String TYPE_BASE64 = "base64";

    private long ttl;
    private String type;
    /**
     * Declared as Object, so no single Java type is fixed for the value.
     */
    private Object value;

    public long getTtl() {
        return ttl;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

}
