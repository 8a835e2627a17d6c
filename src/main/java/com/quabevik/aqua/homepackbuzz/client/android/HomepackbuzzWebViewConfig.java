/*
 * Stores one switch in a private SharedPreferences file: whether WebView contents debugging is on.
 * HomepackbuzzWebView reads it each time a view is constructed, and it reads as false until it has
 * been set.
 */
package com.quabevik.aqua.homepackbuzz.client.android;

import android.content.Context;
import android.content.SharedPreferences;

public class HomepackbuzzWebViewConfig {

    private static final String PREFERENCE_NAME = "homepackbuzz_webview_config";
    private static final String KEY_FOR_WEB_CONTENTS_DEBUGGING = "web_contents_debugging";

    private Context context;

    public HomepackbuzzWebViewConfig(Context context) {
        this.context = context;
    }

    public void setWebContentsDebuggingEnabled(boolean enabled) {
        // apply updates memory at once and writes to disk in the background. The new value takes
        // effect when the next view is constructed.
        getPrefs().edit().putBoolean(KEY_FOR_WEB_CONTENTS_DEBUGGING, enabled).apply();
    }

    public boolean isWebContentsDebuggingEnabled() {
        return getPrefs().getBoolean(KEY_FOR_WEB_CONTENTS_DEBUGGING, false);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
