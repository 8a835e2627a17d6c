package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.http.HttpResponse;

import logging.ErrorLogger;

/**
 * Shared helpers: starting activities without crashing, the soft keyboard, JSON fields, the frame
 * files of animated icons and a few checks.
 */
public final class LauncherUtils {
    /** A widget pin request accepted by ShortcutReceiverActivity, kept for the launcher to bind. */
    public static LauncherApps.PinItemRequest pendingAppWidgetRequest;

    private LauncherUtils() {
    }

    public static void logError(Throwable t) {
        ErrorLogger.logError(t);
    }

    /**
     * Starts the activity; from a context that is no activity it starts in a new task. Returns
     * false when no activity handles the intent, and then shows a toast if showToastOnError.
     */
    public static boolean startActivitySafely(Context context, Intent intent, boolean showToastOnError, Bundle options) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent, options);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            ErrorLogger.logException(e);
            if (showToastOnError) {
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    /** mask marks the arguments left at their defaults: 4 showToastOnError (false), 8 options. */
    public static boolean startActivitySafely(Context context, Intent intent, boolean showToastOnError, Bundle options, int mask) {
        return startActivitySafely(context, intent, (mask & 4) == 0 && showToastOnError, (mask & 8) != 0 ? null : options);
    }

    public static boolean startActivitySafely(Context context, Intent intent, boolean showToastOnError) {
        return startActivitySafely(context, intent, showToastOnError, null);
    }

    public static boolean startActivity(Context context, Intent intent, boolean showToastOnError) {
        return startActivitySafely(context, intent, showToastOnError, null);
    }

    public static boolean startActivity(Context context, Intent intent, boolean showToastOnError, Bundle options) {
        return startActivitySafely(context, intent, showToastOnError, options);
    }

    public static boolean startActivity(Context context, Intent intent, boolean showToastOnError, Bundle options, int mask) {
        return startActivitySafely(context, intent, showToastOnError, options, mask);
    }

    public static boolean launchIntent(Context context, Intent intent, boolean showToastOnError, Bundle options, int mask) {
        return startActivitySafely(context, intent, showToastOnError, options, mask);
    }

    public static boolean launchActivity(Context context, Intent intent) {
        return startActivitySafely(context, intent, false, null);
    }

    public static boolean launchActivity(Context context, Intent intent, boolean showToastOnError, Bundle options) {
        return startActivitySafely(context, intent, showToastOnError, options);
    }

    public static boolean launchActivity(Context context, Intent intent, boolean showToastOnError, Bundle options, int mask) {
        return startActivitySafely(context, intent, showToastOnError, options, mask);
    }

    public static boolean launchActivityWithDefaults(Context context, Intent intent, boolean showToastOnError, Bundle options, int mask) {
        return startActivitySafely(context, intent, showToastOnError, options, mask);
    }

    public static boolean startIntent(Context context, Intent intent, boolean showToastOnError, Bundle options) {
        return startActivitySafely(context, intent, showToastOnError, options);
    }

    public static boolean startIntent(Context context, Intent intent, boolean showToastOnError, Bundle options, int mask) {
        return startActivitySafely(context, intent, showToastOnError, options, mask);
    }

    public static boolean startLauncherIntent(Context context, Intent intent, boolean showToastOnError, Bundle options) {
        return startActivitySafely(context, intent, showToastOnError, options);
    }

    /** This app is the one the HOME intent resolves to. */
    public static boolean isDefaultLauncher(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /** A network is available. */
    public static boolean isAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static String getJsonString(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getString(key);
    }

    public static int getJsonInt(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getInt(key);
    }

    /** The file that keeps frame index of an animated image, next to the image. */
    public static File getFrameFile(File baseFile, int index) {
        return new File(baseFile.getPath() + "." + index);
    }

    public static File frameFile(File baseFile, int index) {
        return getFrameFile(baseFile, index);
    }

    /**
     * After an animated PNG was copied: deletes the frame files (path.0, path.1, ...) that loading
     * it wrote next to the source; the copy gets its own when it is loaded.
     */
    public static void processCopiedFile(String path) {
        File base = new File(path);
        for (int i = 0; getFrameFile(base, i).delete(); i++) {
        }
    }

    /** Deletes the files in the folder at path (the folder itself stays). */
    public static void removeFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    /** Throws IllegalArgumentException with the message when value is null or empty. */
    public static void checkNotEmpty(String value, String message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Sends a request (method 2 POST, else GET) with the headers and body (may be null), waiting at most
     * timeoutMillis (null: 10 s) to connect and to read. Returns the status and body, or null when it
     * could not be sent.
     */
    public static HttpResponse sendHttpRequest(Context context, int method, String url, Map<String, String> headers, String body, Integer timeoutMillis) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int timeout = timeoutMillis != null ? timeoutMillis : 10000;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method == 2 ? "POST" : "GET");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] chunk = new byte[4096];
                    for (int n; (n = stream.read(chunk)) != -1; ) {
                        buffer.write(chunk, 0, n);
                    }
                }
            }
            return new HttpResponse(status, buffer.toString("UTF-8"));
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
