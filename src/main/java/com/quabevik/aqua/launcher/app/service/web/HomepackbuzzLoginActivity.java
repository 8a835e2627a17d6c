/*
 * Web login screen that reports back to its caller through result codes. loggedIn is reset in
 * onCreate, becomes true in sendLoginEvent, and then decides both the result closeActivity returns
 * and whether shouldOverrideLoad redirects a page.
 */
package com.quabevik.aqua.launcher.app.service.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class HomepackbuzzLoginActivity extends HomepackbuzzActivity {
    public boolean loggedIn;

    @Override
    public void closeActivity() {
        if (this.loggedIn) {
            // RESULT_OK is returned only after sendLoginEvent. Otherwise the result is
            // RESULT_CANCELED with reason 1.
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra("reason", 1));
        }
        finish();
    }

    @Override
    public void startLogin() {
        super.startLogin();
        // startLogin always ends this screen with RESULT_OK, whatever loggedIn holds, after the
        // base class has started the login.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void sendLoginEvent() {
        super.sendLoginEvent();
        this.loggedIn = true;
    }

    @Override
    public boolean shouldOverrideLoad(String url, String appId) {
        if (this.loggedIn) {
            // Once logged in, any URL the base asks about opens in a new HomepackbuzzActivity with
            // the SHOW action, and this screen closes with reason 2, which sets it apart from a
            // plain cancel (reason 1).
            startActivity(new Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW").setData(Uri.parse(url)).setClass(this, HomepackbuzzActivity.class));
            setResult(RESULT_CANCELED, new Intent().putExtra("reason", 2));
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Each new instance starts logged out, so closing before a login event yields
        // RESULT_CANCELED with reason 1.
        this.loggedIn = false;
    }
}
