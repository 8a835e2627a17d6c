/*
 * Holds a status code and message fixed at construction, a header map filled one field at a time,
 * and an optional body. SyncHttpClient.receive creates it and copies headers from the connection.
 * It sets the body only when the connection had input enabled.
 */
package jp.co.weltalin.android.saloon.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTPレスポンスを表すクラス。
 */
public class Response {

    private final int mCode;

    private final String mMessage;

    private final Map<String, String> mHeaders;

    private byte[] mBody;

    public Response(int code, String message) {
        this.mCode = code;
        this.mMessage = message;
        // Uses a case-sensitive HashMap keyed by field name. Adding the same field twice keeps
        // only the last value.
        mHeaders = new HashMap<String, String>();
    }

    /**
     * HTTPステータスコードを返す。
     * 
     * @return HTTPステータスコード
     */
    public int getCode() {
        return mCode;
    }

    /**
     * HTTPステータスメッセージを返す。
     * 
     * @return HTTPステータスメッセージ
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * 指定したフィールドにHTTPヘッダーを追加する。
     * 
     * @param field HTTPフィールド
     * @param value HTTP値
     * @throw IllegalArgumentException フィールドもしくは値がnull/空文字の場合
     */
    public void addHeader(String field, String value) {
        // Rejects null and "" for both the field and the value.
        if (TextUtils.isEmpty(field) || TextUtils.isEmpty(value))
            throw new IllegalArgumentException("Field and Value must not be null");

        mHeaders.put(field, value);
    }

    /**
     * HTTPヘッダーを返す。
     * 
     * @return HTTPヘッダー
     */
    public Map<String, String> getHeaders() {
        // Returns the internal map itself, so changes made by the caller show up in this response.
        return mHeaders;
    }

    /**
     * HTTPボディを設定する。
     * 
     * @param body HTTPボディ
     */
    public void setBody(byte[] body) {
        mBody = body;
    }

    /**
     * HTTPボディを返す。
     * 
     * @return HTTPボディ
     */
    public byte[] getBody() {
        // Returns null if no body was set, for example for HEAD or when reading the body failed.
        return mBody;
    }
}
