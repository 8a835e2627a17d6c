/*
 * Turns JavaScript alerts from the one-tap page into actions on the owning activity: the message
 * text chooses the case. Every alert, including an unknown one, is confirmed and reported as
 * handled, so no native alert dialog appears.
 */
package jp.co.weltalin.cybevio.sso;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.data.LevelLogger;

/**
 * ワンタップログインのWebChromeClient
 */
public class OneTapWebChromeClient extends WebChromeClient {

    /**
     * token and nonce go to OneTapLoginActivity as extras; userId is the account that
     * LogoutCallback logs out.
     */
    public final String token;
    public final String nonce;
    public final String userId;
    public final OneTapLoginViewActivity owner;

    public OneTapWebChromeClient(OneTapLoginViewActivity owner, String token, String nonce, String userId) {
        this.owner = owner;
        this.token = token;
        this.nonce = nonce;
        this.userId = userId;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        int viewLevel = LevelLogger.logger.level;

        switch(message) {
            case "login":
                    // The owner's launching flag makes a double tap start only one login screen.
                    if (!owner.launching) {
                        owner.launching = true;
                        Intent intentOneTapLogin = new Intent(owner, OneTapLoginActivity.class);
                        intentOneTapLogin.putExtra("token", token);
                        intentOneTapLogin.putExtra("snonce", nonce);
                        owner.startActivityForResult(intentOneTapLogin, 1000);
                        // The owner closes right after starting login instead of waiting for the
                        // result.
                        owner.finish();
                    }
                break;
            case "false":
                owner.finish();
                break;
            case "change":
                // Same guard as login; here the owner stays open and closes when the result with
                // code 1000 returns.
                if (!owner.launching) {
                    owner.launching = true;
                    Intent iSelectAccount = new Intent(owner.getApplicationContext(), SelectAccountLoginActivity.class);
                    owner.startActivityForResult(iSelectAccount, 1000);
                }
                break;
            case "delete":
                AlertDialog.Builder builder = new AlertDialog.Builder(owner);

                builder.setTitle("確認");
                builder.setMessage("端末に保存されているログイン情報が削除されます。\n" +
                        "Yahoo! JAPAN提供アプリでログインする際に再度IDおよびパスワードの入力が求められます。");
                // Confirming starts the chain ConfirmDeleteListener, LogoutCallback,
                // LoginRetryListener: delete the shared data, log out userId, then reopen login.
                builder.setPositiveButton("削除する", new ConfirmDeleteListener(this));
                builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                builder.setCancelable(true);
                builder.create().show();
                break;
            case "true":
                // Reached from the Back-key alert sent by the owner; the page function is then run
                // in the WebView.
                owner.webView.loadUrl("javascript:tglSetting()");
                break;
            default:
                break;
        }
        // Confirming releases the page's blocked alert() call.
        result.confirm();
        return true;
    }
}
