/*
 * Immutable error details for a failed cookie request: an HTTP status code and message plus an aag
 * code and message, any of which may be null. CookieRequestCallback.onFailure logs all four and
 * reads the HTTP code to decide whether the stored expiry is rewritten.
 */
package app.cookie;

import kotlin.jvm.internal.Intrinsics;

import app.text.TextBuilders;

public final class CookieError {
    public final Integer httpResponseCode;
    public final String httpMessage;
    public final Integer aagResponseCode;
    public final String aagMessage;

    public CookieError(Integer httpResponseCode, String httpMessage, Integer aagResponseCode, String aagMessage) {
        this.httpResponseCode = httpResponseCode;
        this.httpMessage = httpMessage;
        this.aagResponseCode = aagResponseCode;
        this.aagMessage = aagMessage;
    }

    /**
     * Null-safe value equality over all four fields through Intrinsics.areEqual.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CookieError)) return false;
        CookieError that = (CookieError) other;
        return Intrinsics.areEqual(this.httpResponseCode, that.httpResponseCode) &&
                Intrinsics.areEqual(this.httpMessage, that.httpMessage) &&
                Intrinsics.areEqual(this.aagResponseCode, that.aagResponseCode) &&
                Intrinsics.areEqual(this.aagMessage, that.aagMessage);
    }

    /**
     * Combines the fields in the same order as equals, multiplying by 31 at each step and counting
     * null as 0; e.g. with only httpResponseCode 500 set, 500·31³ gives 14895500.
     */
    public int hashCode() {
        int result = httpResponseCode != null ? httpResponseCode.hashCode() : 0;
        result = result * 31 + (httpMessage != null ? httpMessage.hashCode() : 0);
        result = result * 31 + (aagResponseCode != null ? aagResponseCode.hashCode() : 0);
        result = result * 31 + (aagMessage != null ? aagMessage.hashCode() : 0);
        return result;
    }

    /**
     * Output starts with "ACookieError(" and lists each field by name.
     */
    public String toString() {
        return TextBuilders.appendTwo(TextBuilders.startBuilder("ACookieError(httpResponseCode=").append(httpResponseCode)
                .append(", httpMessage=").append(httpMessage)
                .append(", aagResponseCode=").append(aagResponseCode)
                .append(", aagMessage="), aagMessage, ")");
    }
}
