/*
 * Declares what a log transmitter offers: uid and token accessors, Context-based initialization,
 * event and error logging, and start and flush calls for sending accumulated logs.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;

/**
 * ログを蓄積、転送するためのインターフェースです。
 */
public interface LogTransmitter {
    public String getUid();

    public String getToken();

    /**
     * 初期化処理
     *
     * @param context コンテキスト
     */
    public void init(final Context context);

    public void logEvent(String category, String action, String label, String extra_params);

    public void logError(String className, String message, String stack, String extras);

    public void start();

    public void flush();
}
