package app.animation2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.customlog.BrowserIntentHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The login SDK's HTML screens: raw page templates read as text, the promotion page's style, and
 * the deep-link account choice page (its buttons answer through alert("login_src"/"login_dst")),
 * and the checks for the Yahoo! JAPAN app as the browser for search.
 */
public class SsoLoginUtils {
    private static final String YJTOP_PACKAGE = "jp.co.weltalin.android.yjtop";

    /**
     * Writes into out the size of a width×height image scaled to cover the display, keeping its
     * aspect ratio: out[0] is the width and out[1] the height. For example, a 540×960 image on a
     * 1080×1920 display gives 1080×1920, and a 1000×1000 one gives 1920×1920.
     */
    public static void computeScreenSize(Context context, int width, int height, int[] out) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = Math.max((float) metrics.widthPixels / width, (float) metrics.heightPixels / height);
        out[0] = Math.round(width * scale);
        out[1] = Math.round(height * scale);
    }

    /** The Yahoo! JAPAN app is installed. */
    public static boolean isYahooTopInstalled() {
        try {
            LauncherApplication.getInstance().getPackageManager().getPackageInfo(YJTOP_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The search browser setting names the Yahoo! JAPAN app and it is installed. */
    public static boolean isYahooJapanAppPreferred() {
        return new BrowserIntentHelper(LauncherApplication.getInstance(), 1).isYJTopDefault();
    }

    /** The raw resource as UTF-8 text. */
    public static String readRawResource(Context context, int resId) throws IOException {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    /** The page with its %css placeholder filled with the SDK's style sheet. */
    public static String fillCustomView(Context context, Bundle args, String html) throws IOException {
        return html.replace("%css", readRawResource(context, R.raw.appsso_style));
    }

    /** The page that lets the user pick the app's account (alias_src) or the deep link's (alias_dst). */
    public static String buildSwitchPage(Context context, Bundle args) throws IOException {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>" + readRawResource(context, R.raw.appsso_style) + "</style></head><body>"
                + accountButton("login_src", args.getString("alias_src"))
                + accountButton("login_dst", args.getString("alias_dst"))
                + "</body></html>";
    }

    private static String accountButton(String message, String alias) {
        return "<button class=\"button\" onclick=\"alert('" + message + "')\">"
                + TextUtils.htmlEncode(alias == null ? "" : alias) + "</button>";
    }

    /**
     * Downloads url with the given HTTP method into the cache directory as fileName (replacing an
     * older copy) and returns the file. A status other than 200 throws IOException.
     */
    public static File downloadFile(Context context, String method, String url, String fileName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Failed to download " + url + ": " + status);
            }
            File file = new File(context.getCacheDir(), fileName);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }
}
