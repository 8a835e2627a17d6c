/*
 * Immutable result of a cookie request: response code, message and status, expiry, cookie name and
 * value, raw cookie strings for the web view, and an optional pre-ID. CookieRequestCallback reads
 * name, value, webview, expire and preId, and any field may be null.
 */
package app.cookie;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.text.TextBuilders;

public final class CookieResponse {
    /**
     * When non-null, it is written as the stored expiry unchanged; null leads to a random pick 8
     * to 12 hours from now.
     */
    public final Long expire;
    public final String message;
    public final String name;
    public final String preId;
    public final Integer responseCode;
    public final Integer status;
    public final String value;
    /**
     * Raw cookie strings; a null or empty list makes saveCookies throw, so the stored cookies end
     * up cleared.
     */
    public final List<String> webview;

    public CookieResponse(Integer responseCode, String message, Integer status, Long expire, String name, String value, List<String> webview, String preId) {
        this.responseCode = responseCode;
        this.message = message;
        this.status = status;
        this.expire = expire;
        this.name = name;
        this.value = value;
        this.webview = webview;
        this.preId = preId;
    }

    /**
     * Null-safe value equality over all eight fields; webview compares through List.equals,
     * element by element in order.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CookieResponse)) return false;
        CookieResponse that = (CookieResponse) other;
        return Intrinsics.areEqual(this.responseCode, that.responseCode) &&
                Intrinsics.areEqual(this.message, that.message) &&
                Intrinsics.areEqual(this.status, that.status) &&
                Intrinsics.areEqual(this.expire, that.expire) &&
                Intrinsics.areEqual(this.name, that.name) &&
                Intrinsics.areEqual(this.value, that.value) &&
                Intrinsics.areEqual(this.webview, that.webview) &&
                Intrinsics.areEqual(this.preId, that.preId);
    }

    /**
     * Combines the fields in equals' order, multiplying by 31 at each step with null as 0; e.g.
     * all fields null gives 0, and only preId set gives preId.hashCode(), since the last field is
     * not multiplied.
     */
    public int hashCode() {
        int result = responseCode != null ? responseCode.hashCode() : 0;
        result = result * 31 + (message != null ? message.hashCode() : 0);
        result = result * 31 + (status != null ? status.hashCode() : 0);
        result = result * 31 + (expire != null ? expire.hashCode() : 0);
        result = result * 31 + (name != null ? name.hashCode() : 0);
        result = result * 31 + (value != null ? value.hashCode() : 0);
        result = result * 31 + (webview != null ? webview.hashCode() : 0);
        result = result * 31 + (preId != null ? preId.hashCode() : 0);
        return result;
    }

    /**
     * Output starts with "ACookieResponse(" and names every field, including value and the raw
     * cookies.
     */
    public String toString() {
        return TextBuilders.appendTwo(TextBuilders.startBuilder("ACookieResponse(responseCode=").append(responseCode)
                .append(", message=").append(message)
                .append(", status=").append(status)
                .append(", expire=").append(expire)
                .append(", name=").append(name)
                .append(", value=").append(value)
                .append(", webview=").append(webview)
                .append(", preId="), preId, ")");
    }
}
