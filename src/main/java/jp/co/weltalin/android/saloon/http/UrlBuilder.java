package jp.co.weltalin.android.saloon.http;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * UrlBuilderは既存のUri.Builderと差別化を図るために作成されたもの。 URLのクエリ文字列をHashMapに保存することで２回目以降も容易にUriの生成を行える。
 */
public class UrlBuilder {

    // HTTP schemes
    public static final String SCHEME_SECURE = "https";
    public static final String SCHEME_NORMAL = "http";

    // Query separators
    private static final String SEPARATOR_FIELD = "=";
    private static final String SEPARATOR_PARAM = "&";

    /**
     * Values are stored already URL-encoded. Fields are stored as given.
     */
    private final Map<String, String> mQueries;

    private Uri.Builder mBuilder;

    public UrlBuilder() {
        mBuilder = new Uri.Builder();
        mQueries = new HashMap<String, String>();
    }

    @Override
    public String toString() {
        // Same as build(), so calling it also rewrites the builder's query.
        return build().toString();
    }

    /**
     * スキーマを構築する。
     * 
     * @param scheme スキーマ名
     * @return UrlBuilder オブジェクトの参照
     * @throw IllegalArgumentException スキーマ名が{@link #SCHEME_NORMAL} or
     *        {@link #SCHEME_SECURE}以外の場合
     */
    public UrlBuilder scheme(String scheme) {
        // Case-sensitive: "HTTPS" is rejected.
        if (!SCHEME_NORMAL.equals(scheme) && !SCHEME_SECURE.equals(scheme))
            throw new IllegalArgumentException("Unsupported URI scheme:" + scheme);

        mBuilder.scheme(scheme);
        return this;
    }

    /**
     * ホスト名を設定する。
     * 
     * @param host ホスト名
     * @return UrlBuilder オブジェクトの参照
     */
    public UrlBuilder host(String host) {
        // Set as the (already encoded) authority, so "host:8080" keeps its port.
        mBuilder.encodedAuthority(host);
        return this;
    }

    /**
     * URLパスを設定する。
     * 
     * @param path URLパス
     * @return UrlBuilder オブジェクトの参照
     */
    public UrlBuilder path(String path) {
        mBuilder.path(path);
        return this;
    }

    /**
     * 指定したクエリパラメータを追加する。
     * 
     * @param field パラメータフィールド
     * @param value パラメータ値
     * @return UrlBuilder オブジェクトの参照
     * @throw IllegalArgumentException フィールド/値が空文字の場合
     */
    public UrlBuilder query(String field, String value) {
        if (TextUtils.isEmpty(field) || TextUtils.isEmpty(value))
            throw new IllegalArgumentException("Field and Value must not be empty");

        // Only the value is encoded, e.g. "a b&c" becomes "a+b%26c". A repeated field replaces the
        // earlier value.
        mQueries.put(field, encode(value));
        return this;
    }

    /**
     * これまで設定したパラメータを利用して、Uriインスタンスを生成する。
     * 
     * @return Uri URLを表すUriインスタンス
     */
    public Uri build() {
        // Clearing first lets build() be called repeatedly without queries piling up.
        mBuilder.clearQuery();

        final String query = buildQueryString();
        // The query is passed as already encoded, so the stored values are not encoded a second
        // time.
        mBuilder.encodedQuery(query);
        return mBuilder.build();
    }

    /**
     * Clear the contents of the current url. 保存しているスキーマ/ホスト/パス/クエリパラメータを破棄する。
     * 
     * @return UrlBuilder オブジェクトの参照
     */
    public UrlBuilder clear() {
        // A new builder drops the scheme, host and path as well as the queries.
        mBuilder = new Uri.Builder();
        mQueries.clear();
        return this;
    }

    /**
     * Uses application/x-www-form-urlencoded rules, so spaces become "+". Returns "" if UTF-8 is
     * unavailable.
     */
    protected String encode(String value) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
        }
        return encoded;
    }

    private String buildQueryString() {
        // HashMap order, so parameters do not come out in insertion order.
        final Set<String> fields = mQueries.keySet();
        StringBuilder queryBuilder = new StringBuilder();
        for (String field : fields) {
            if (queryBuilder.length() > 0)
                queryBuilder.append(SEPARATOR_PARAM);
            queryBuilder.append(field);
            queryBuilder.append(SEPARATOR_FIELD);
            queryBuilder.append(mQueries.get(field));
        }
        return queryBuilder.toString();
    }
}
