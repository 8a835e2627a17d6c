/*
 * Fixes the five HTTP methods the client accepts and derives two connection flags from a method
 * name. Request rejects any name outside this list. SyncHttpClient uses the flags to decide
 * whether to send a body and whether to read a response body.
 */
package jp.co.weltalin.android.saloon.http;

import java.util.ArrayList;
import java.util.List;

/**
 * MethodクラスはAPI通信で定義されているHTTPメソッドを提供する。
 */
public class Method {

    public static final String HEAD = "HEAD";
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    // 現在API通信が提供しているHTTPメソッドの一覧。TRACE CONNECTはだめ
    private static final List<String> SUPPORTED_METHODS;

    static {
        // The list is filled once at class load and stays private, so the accepted methods are
        // exactly these five.
        SUPPORTED_METHODS = new ArrayList<String>();
        SUPPORTED_METHODS.add(HEAD);
        SUPPORTED_METHODS.add(GET);
        SUPPORTED_METHODS.add(POST);
        SUPPORTED_METHODS.add(PUT);
        SUPPORTED_METHODS.add(DELETE);
    }

    private Method() {
        // do nothing.
    }

    /**
     * 指定されたHTTPメソッドが利用可能なものかを判定する。
     * 
     * @param method HTTPメソッド
     * @return 利用可能な場合true、利用不可能な場合はfalse
     */
    public static boolean isSupported(String method) {
        // Uses an exact, case-sensitive List.contains match, so "get", "TRACE" and null all give
        // false.
        return SUPPORTED_METHODS.contains(method);
    }

    public static boolean getDoOutput(String method) {
        // Only POST, PUT and DELETE give true; unsupported names give false.
        return isSupported(method) && !HEAD.equals(method) && !GET.equals(method);
    }

    public static boolean getDoInput(String method) {
        // HEAD and unsupported names give false; GET, POST, PUT and DELETE give true.
        return isSupported(method) && !HEAD.equals(method);
    }
}
