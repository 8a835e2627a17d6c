/*
 * Gathers static helpers used across the launcher: numeric clamping and modulo, building a Bundle
 * from key/value pairs, reading raw resources, a cached status-bar height, cookie handling for one
 * fixed web host, a signed-byte UTF-8 validator, and commerce-app download tracking. The only
 * mutable shared state is cachedStatusBarHeight, which the first getStatusBarHeight call fills.
 * The cookie helpers all work through the CookieManager singleton and first make sure a
 * CookieSyncManager exists. hasLoginCookie reads cookies through getYahooCookie, while setCookies
 * and clearYahooCookies write cookies and then call flushCookies once at the end. validateUtf8
 * hands truncated tails to findIncompleteUtf8, which packs them with decodeTwoByte and
 * decodeThreeByte. As a ContextEventListener, the class turns an event number into a web page
 * launch.
 */
package app.util3;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Size;
import android.util.SizeF;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.room.d0;



import app.events.ContextEventListener;


import app.util.LauncherUtils;



import com.quabevik.aqua.launcher.app.DiagnosticsHelper;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.buzzhome.R;







import logging.ErrorLogger;





import kotlin.jvm.internal.Intrinsics;


import app.quasalio.UltTracker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Pair;

import kotlinx.coroutines.internal.Symbol;

/**
 * App helpers R8 merged into one class. It had also taken in library steps nothing of the app
 * calls (kotlin-reflect's type helpers, Lottie's keyframe/value parsing and key-path matching, a
 * push-token continuation); those are left to their libraries.
 */
public class CommonUtils2 implements ContextEventListener {

    public static CommonUtils2 instance;

    public static final CommonUtils2 secondaryInstance = new CommonUtils2();

    public static final Symbol resumeToken = new Symbol("RESUME_TOKEN");

    /**
     * Status bar height in pixels, shared by every getStatusBarHeight call; 0 means not yet
     * computed, so a real height of 0 is looked up again on each call.
     */
    public static int cachedStatusBarHeight = 0;

    public static PointF addPoints(PointF a, PointF b) {
        return new PointF(a.x + b.x, a.y + b.y);
    }

    public static float lerpFloat(float a, float b, float t) {
        return d0.scaleAndShift(b, a, t, a);
    }

    /**
     * Limits i to [minimum, maximum] by taking the smaller of i and maximum, then the larger of
     * that and minimum; if minimum exceeds maximum the result is always minimum, e.g. clampInt(5,
     * 10, 0) gives 10.
     */
    public static int clampInt(int i, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, i));
    }

    /**
     * Both arguments are truncated toward zero to int before the floor modulo, so the result takes
     * the sign of y; a y that truncates to 0 makes the division throw ArithmeticException. Example
     * x = -7, y = 3: floorDiv is -2, the signs differ and -7 % 3 is -1, so the result is -7 - (-3
     * * 3) = 2.
     */
    public static int floorMod(float x, float y) {
        int xInt = (int) x;
        int yInt = (int) y;
        int floorDiv = xInt / yInt;
        // Truncated division already equals floor division when the signs match (the XOR is
        // non-negative) or the division is exact; otherwise the quotient is one too high and is
        // lowered before use.
        if (((xInt ^ yInt) >= 0) || (xInt % yInt == 0)) {
            return xInt - (floorDiv * yInt);
        }
        return xInt - ((floorDiv - 1) * yInt);
    }

    /**
     * Uses the same ordering as clampInt; a NaN f stays NaN because Math.min and Math.max pass NaN
     * through.
     */
    public static float clampFloat(float f, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, f));
    }

    /**
     * Copies each pair into a Bundle sized for args.length entries, choosing the typed put method
     * by the runtime class of the value, in the order tested below. A later pair with an existing
     * key replaces the earlier value. An unsupported type throws IllegalArgumentException, and no
     * Bundle is returned.
     */
    public static Bundle pairsToBundle(Pair<String, ?>... args) {
        final Bundle bundle = new Bundle(args.length);
        for (Pair<String, ?> arg : args) {
            final String key = arg.component1();
            final Object value = arg.component2();

            if (value == null) {
                // Call putString() so that the Bundle will contain a null value for the key.
                bundle.putString(key, null);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (boolean) value);
            } else if (value instanceof Byte) {
                bundle.putByte(key, (byte) value);
            } else if (value instanceof Character) {
                bundle.putChar(key, (char) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (float) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (int) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (long) value);
            } else if (value instanceof Short) {
                bundle.putShort(key, (short) value);
            } else if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else if (value instanceof CharSequence) {
                bundle.putCharSequence(key, (CharSequence) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof boolean[]) {
                bundle.putBooleanArray(key, (boolean[]) value);
            } else if (value instanceof byte[]) {
                bundle.putByteArray(key, (byte[]) value);
            } else if (value instanceof char[]) {
                bundle.putCharArray(key, (char[]) value);
            } else if (value instanceof double[]) {
                bundle.putDoubleArray(key, (double[]) value);
            } else if (value instanceof float[]) {
                bundle.putFloatArray(key, (float[]) value);
            } else if (value instanceof int[]) {
                bundle.putIntArray(key, (int[]) value);
            } else if (value instanceof long[]) {
                bundle.putLongArray(key, (long[]) value);
            } else if (value instanceof short[]) {
                bundle.putShortArray(key, (short[]) value);
            } else if (value instanceof Object[]) {
                // Object arrays are tested before plain Serializable because every Java array is
                // Serializable; the element type, not the array class, picks the put method.
                final Class<?> componentType = value.getClass().getComponentType();
                Intrinsics.checkNotNull(componentType);
                if (Parcelable.class.isAssignableFrom(componentType)) {
                    bundle.putParcelableArray(key, (Parcelable[]) value);
                } else if (String.class.isAssignableFrom(componentType)) {
                    bundle.putStringArray(key, (String[]) value);
                } else if (CharSequence.class.isAssignableFrom(componentType)) {
                    bundle.putCharSequenceArray(key, (CharSequence[]) value);
                } else if (Serializable.class.isAssignableFrom(componentType)) {
                    // Arrays of any other Serializable element type are stored whole, as one
                    // Serializable value.
                    bundle.putSerializable(key, (Serializable) value);
                } else {
                    final String valueType = componentType.getCanonicalName();
                    throw new IllegalArgumentException(
                            "Illegal value array type " + valueType + " for key \"" + key + "\"");
                }
            } else if (value instanceof Serializable) {
                // Reached only by non-array values that matched none of the earlier types, for
                // example an enum constant.
                bundle.putSerializable(key, (Serializable) value);
            } else if (value instanceof IBinder) {
                bundle.putBinder(key, (IBinder) value);
            } else if (value instanceof Size) {
                bundle.putSize(key, (Size) value);
            } else if (value instanceof SizeF) {
                bundle.putSizeF(key, (SizeF) value);
            } else {
                final String valueType = value.getClass().getCanonicalName();
                throw new IllegalArgumentException(
                        "Illegal value type " + valueType + " for key \"" + key + "\"");
            }
        }
        return bundle;
    }

    /**
     * Reads the whole raw resource as text, using the default charset of InputStreamReader, and
     * returns it. Any exception, including a missing resource id, is logged and null is returned.
     */
    public static String readRawResource(Context context, int rawResId) {
        String readString = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(rawResId);
            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(inputStream));
            readString = kotlin.io.TextStreamsKt.readText(bufferedReader);
            bufferedReader.close();
            inputStream.close();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return readString;
    }

    /**
     * Appends "; " after every item and then drops only the final space, so the output keeps a
     * trailing semicolon. An empty list gives "", and a null item is appended as the text "null".
     */
    public static String joinWithSemicolon(List<String> list) {
        if (list.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String text : list) {
            builder.append(text).append("; ");
        }
        // Example ["a", "b"]: builder holds "a; b; " (6 chars), and substring(0, 5) returns "a;
        // b;".
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Lowercase hex characters indexed by value 0 to 15; the reverse of hexDigitValue for
     * lowercase input.
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final int[] NAME_ID_TAG_ATTRS = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};

    public static final int[] NAME_TAG_ATTRS = {android.R.attr.name, android.R.attr.tag};

    /**
     * Packs the state of a truncated three-byte sequence: the lead byte, XORed with the two
     * following bytes shifted left by 8 and 16. Returns -1 unless byte1 is at most -12 and both
     * followers are at most -65.
     */
    public static int decodeThreeByte(int byte1, int byte2, int byte3) {
        return (!(byte1 <= -12 && byte2 <= -65 && byte3 <= -65)) ? -1 : ((byte1 ^ (byte2 << 8)) ^ (byte3 << 16));
    }

    /**
     * Two-byte form of decodeThreeByte: returns -1 unless byte1 <= -12 and byte2 <= -65, otherwise
     * byte1 XOR (byte2 << 8).
     */
    public static int decodeTwoByte(int byte1, int byte2) {
        return (!(byte1 <= -12 && byte2 <= -65)) ? -1 : (byte1 ^ (byte2 << 8));
    }

    /**
     * True for null, for "", or for a string made only of characters that trim removes (those up
     * to the space character), e.g. three spaces.
     */
    public static boolean isBlank(String str) {
        return TextUtils.isEmpty(str) || str.trim().length() == 0;
    }

    /**
     * Java % keeps the sign of a, so a negative remainder is moved up by b. For b > 0 the result
     * lies in [0, b), e.g. positiveMod(-7, 3) = -1 + 3 = 2; b = 0 throws ArithmeticException.
     */
    public static final int positiveMod(int a, int b) {
        final int modulo = a % b;
        return modulo >= 0 ? modulo : modulo + b;
    }

    /**
     * Long version of positiveMod, with the same range rule.
     */
    public static final long positiveModLong(long a, long b) {
        final long modulo = a % b;
        return modulo >= 0 ? modulo : modulo + b;
    }

    /**
     * Accepts both letter cases, e.g. 'b' and 'B' both give 11; any other character throws
     * IllegalArgumentException.
     */
    public static final int hexDigitValue(char c) {
        if ('0' <= c && '9' >= c) return c - '0';
        if ('a' <= c && 'f' >= c) return (c - 'a') + 10;
        if ('A' <= c && 'F' >= c) return (c - 'A') + 10;
        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }

    /**
     * Looks up the platform dimen named status_bar_height by name, and uses the app's own
     * R.dimen.status_bar_height when the platform has none (identifier 0). The pixel result is
     * kept in cachedStatusBarHeight for later calls.
     */
    public static final int getStatusBarHeight(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (cachedStatusBarHeight != 0) return cachedStatusBarHeight;

        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            cachedStatusBarHeight = resources.getDimensionPixelSize(resourceId);
        } else {
            cachedStatusBarHeight = resources.getDimensionPixelSize(R.dimen.status_bar_height);
        }

        return cachedStatusBarHeight;
    }

    public static String getFirstPathSegment(String url) {
        Uri uri = Uri.parse(url);
        return uri.getPathSegments().get(0);
    }

    public static String getYahooCookie(Context context) {
        CookieManager manager = CookieManager.getInstance();
        try {
            // CookieSyncManager.getInstance throws IllegalStateException until createInstance has
            // run, so the catch creates it when a context is given; with a null context the method
            // carries on without one.
            CookieSyncManager.getInstance();
        } catch (IllegalStateException e) {
            if (context != null) {
                CookieSyncManager.createInstance(context);
            }
        }

        return manager.getCookie("https://weltalin.co.jp");
    }

    /**
     * Splits the cookie string on runs of semicolons and spaces, and returns true once a cookie
     * named _n has a non-blank value; a null or blank cookie string gives false.
     */
    public static boolean hasLoginCookie(Context context) {
        boolean isLogin = false;
        String cookie = getYahooCookie(context);

        if (!isBlank(cookie)) {
            String splitRegex = "[; ]+"; // "; " OR ";" OR " "
            String[] rawCookies = cookie.split(splitRegex);
            // Each row starts as two nulls. Pieces without '=' leave their row untouched, and the
            // null key makes isBlank skip that row in the second loop. split with limit 2 keeps
            // any later '=' in the value, e.g. "_n=a=b" gives key "_n" and value "a=b".
            String[][] cookies = new String[rawCookies.length][2];
            for (int i = 0, len = cookies.length; i < len; i++) {
                String rawCookie = rawCookies[i];
                if (!rawCookie.contains("=")) {
                    continue;
                }
                cookies[i] = rawCookie.split("=", 2);
            }

            for (String[] cookieTmp : cookies) {
                if (isBlank(cookieTmp[0])) continue;
                if (isBlank(cookieTmp[1])) continue;
                String key = cookieTmp[0];
                if (key.trim().equals("_n")) {
                    isLogin = true;
                    break;
                }
            }
        }
        return isLogin;
    }

    public static void setCookies(Context context, List<String> cookies) {
        if (null == cookies || cookies.size() == 0) return;

        CookieManager manager = CookieManager.getInstance();
        String domain = "domain=.weltalin.co.jp";
        for (String setCookie : cookies) {

            String concatCookie = setCookie;
            // Add domain if necessary.
            if (!setCookie.contains(domain)) {
                concatCookie = DiagnosticsHelper.concatStrings(setCookie, ";", domain);
            }

            try {
                CookieSyncManager.getInstance();
            } catch (IllegalStateException e) {
                if (context != null) {
                    CookieSyncManager.createInstance(context);
                }
            }

            manager.setCookie("https://weltalin.co.jp", concatCookie);
        }

        // Flushed once, after the loop, so every cookie set above is written to persistent storage
        // together.
        flushCookies();
    }

    public static void flushCookies() {
        CookieManager manager = CookieManager.getInstance();
        manager.flush();
    }

    public static void expireCookie(Context context, CookieManager cookieManager, String name) {
        // Overwrite the cookie with an empty value that expired in the past.
        String cookieName = ads.banner.MiscUtils.concat(name, "=;domain=.weltalin.co.jp;expires=1 Jan 1970 00:00:00 GMT;");
        try {
            CookieSyncManager.getInstance();
        } catch (IllegalStateException e) {
            if (context != null) {
                CookieSyncManager.createInstance(context);
            }
        }
        cookieManager.setCookie("https://weltalin.co.jp", cookieName);
    }

    /**
     * Expires five fixed cookie names through one CookieManager, including _n, the cookie
     * hasLoginCookie looks for, and flushes once at the end.
     */
    public static void clearYahooCookies(Context context) {
        CookieManager manager = CookieManager.getInstance();
        expireCookie(context, manager, "Y");
        expireCookie(context, manager, "T");
        expireCookie(context, manager, "SSL");
        expireCookie(context, manager, "YLF");
        expireCookie(context, manager, "_n");

        flushCookies();
    }

    /**
     * True only when validateUtf8 finds the range from index up to limit complete and well formed.
     */
    public static boolean isValidUtf8(byte[] b, int index, int limit) {
        return validateUtf8(b, index, limit) == 0;
    }

    /**
     * Returns 0 when the bytes from i up to limit form complete, valid UTF-8, -1 on a malformed
     * sequence, and otherwise a packed state for a sequence cut off at limit. Bytes are read as
     * signed Java bytes, so ASCII is >= 0 and every multi-byte lead or continuation byte is
     * negative.
     */
    public static int validateUtf8(byte[] b, int i, int limit) {
        // Skip over leading US-ASCII bytes.
        while (i < limit && b[i] >= 0) {
            i++;
        }
        if (i >= limit) {
            return 0;
        }

        // Check the remaining bytes, which start with a non-ASCII one.
        while (i < limit) {
            int byte0 = b[i++];
            if (byte0 >= 0) {
                continue;
            }
            if (byte0 < -32) {
                // Two-byte sequence.
                if (i == limit) {
                    // A two-byte lead that is the very last byte is returned as the state itself.
                    return byte0;
                }
                // Leads below -62 are rejected, as the UTF-8 rules bar these overlong forms; the
                // follower must then be a continuation byte, meaning at most -65.
                if (byte0 >= -62) {
                    if (b[i++] > -65) {
                        return -1;
                    }
                } else {
                    return -1;
                }
            } else if (byte0 < -16) {
                // Three-byte sequence.
                if (i >= limit - 1) {
                    // Fewer than two bytes remain after the lead, so the tail goes to
                    // findIncompleteUtf8 instead of being read past limit.
                    return findIncompleteUtf8(b, i, limit);
                }
                int byte1 = b[i++];
                // Besides having to be a continuation byte, the second byte is narrowed after two
                // specific lead values, which the UTF-8 rules use to exclude overlong forms and
                // surrogate code points.
                if (byte1 > -65
                        || (byte0 == -32 && byte1 < -96)
                        || (byte0 == -19 && byte1 >= -96)) {
                    return -1;
                } else if (b[i++] > -65) {
                    return -1;
                }
            } else {
                // Four-byte sequence.
                if (i >= limit - 2) {
                    // Fewer than three bytes follow the four-byte lead, so findIncompleteUtf8
                    // packs the truncated tail.
                    return findIncompleteUtf8(b, i, limit);
                }
                int byte1 = b[i++];
                // One arithmetic test on the lead and the second byte rejects four-byte
                // combinations outside the allowed range, on top of the continuation-byte check.
                if (byte1 > -65
                        || ((byte0 << 28) + (byte1 + 112)) >> 30 != 0) {
                    return -1;
                }

                if (b[i++] > -65) {
                    return -1;
                } else if (b[i++] > -65) {
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the state of a sequence that is cut off at limit, or -1 if it is malformed.
     */
    public static int findIncompleteUtf8(byte[] buf, int i, int limit) {
        // i is just past the lead byte, so buf[i - 1] is the lead and limit - i counts the bytes
        // after it. validateUtf8 only calls this with counts of 0, 1 or 2.
        byte lastByte = buf[i - 1];
        switch (limit - i) {
            case 0:
                return lastByte > -12 ? -1 : lastByte;
            case 1:
                return decodeTwoByte(lastByte, buf[i]);
            case 2:
                return decodeThreeByte(lastByte, buf[i], buf[i + 1]);
            default:
                throw new AssertionError();
        }
    }

    /**
     * Logs a commerce-app download event, with OK or NO depending on downloaded, but only for
     * three known package names; any other package returns without logging.
     */
    public static final void reportAppDownload(Context context, String packageName, boolean downloaded) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        UltConst.Slk slk = downloaded ? UltConst.Slk.OK : UltConst.Slk.NO;
        UltConst.Key key;
        // The hash picks a candidate and equals confirms it, so another name that shares a hash
        // returns without logging.
        switch (packageName.hashCode()) {
            case -160834534:
                if (packageName.equals("jp.co.weltalin.android.yshopping")) {
                    key = UltConst.Key.SHOPPING;
                    break;
                }
                return;
            case 590992721:
                if (packageName.equals("jp.co.weltalin.android.yauction")) {
                    key = UltConst.Key.AUCTION;
                    break;
                }
                return;
            case 610516771:
                if (packageName.equals("jp.ne.paypay.android.app")) {
                    key = UltConst.Key.PAY_PAY;
                    break;
                }
                return;
            default:
                return;
        }
        UltTracker.logEventSlk(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.Y_COMMERCE_APP_DOWNLOAD, key, slk);
    }

    /**
     * Turns on cookie acceptance for the whole app on every call, while enabled only controls
     * third-party cookies for the given WebView.
     */
    public static void enableThirdPartyCookies(WebView webView, boolean enabled) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, enabled);
    }

    @Override
    public void onEvent(Context context, int whichEvent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent intent = HomepackbuzzActivity.createShowIntent(context, "https://" + context.getString(R.string.homepackbuzz_service_host) + "/fenrevio/" + whichEvent);
        LauncherUtils.startIntent(context, intent, false, null, 12);
    }
}
