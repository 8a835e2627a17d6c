/*
 * Sends blocking HTTP GET and form POST requests with OkHttp and keeps the latest response's code,
 * headers, cookies, body and server time in public fields. Each get or post builds a fresh client,
 * sends the request and passes the response to handleResponse. It then closes the response whether
 * or not handling succeeded. A later call overwrites the fields left by an earlier one.
 */
package net.jalvovia;

import app.data.LevelLogger;
import app.text.TextBuilders;
import ads.banner.MiscUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.cybevio.core.http.HttpHeaders;
import jp.co.weltalin.cybevio.core.http.HttpParameters;

import kotlin.collections.CollectionsKt;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

import kotlin.jvm.internal.Intrinsics;

public class ApiHttpClient {
    public OkHttpClient httpClient = null;
    /**
     * Seconds since the epoch, parsed from the Date header. It keeps its previous value when a
     * response has no Date header.
     */
    public long serverDate = 0;
    /**
     * Read only when buildClient runs, so a change takes effect on the next get or post.
     */
    public int timeoutMillis = 30000;
    public int responseCode = 0;
    /**
     * Replaced only when a response has a body; otherwise it keeps the previous call's text.
     */
    public String responseBody = "";
    public HttpHeaders responseHeaders = new HttpHeaders();
    public List<String> cookies;

    public final OkHttpClient buildClient() {
        LevelLogger.logInfo(ClientLogTag.class.getSimpleName(), "release");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        List _protocols = Arrays.asList(Protocol.HTTP_1_1);
        Intrinsics.checkNotNullParameter(_protocols, "protocols");
        List protocolsCopy = CollectionsKt.toMutableList(_protocols);
        Protocol protocol = Protocol.H2_PRIOR_KNOWLEDGE;
        // The list is fixed to HTTP/1.1 alone, so these checks pass and it reaches the builder
        // unchanged.
        boolean contains = ((ArrayList) protocolsCopy).contains(protocol);
        if (!contains && !((ArrayList) protocolsCopy).contains(Protocol.HTTP_1_1)) {
            throw new IllegalArgumentException("protocols must contain h2_prior_knowledge or http/1.1: " + protocolsCopy);
        } else if (contains && ((ArrayList) protocolsCopy).size() > 1) {
            throw new IllegalArgumentException("protocols containing h2_prior_knowledge cannot use other protocols: " + protocolsCopy);
        } else if (((ArrayList) protocolsCopy).contains(Protocol.HTTP_1_0)) {
            throw new IllegalArgumentException("protocols must not contain http/1.0: " + protocolsCopy);
        } else if (!((ArrayList) protocolsCopy).contains(null)) {
            ((ArrayList) protocolsCopy).remove(Protocol.SPDY_3);
            List unmodifiableList = Collections.unmodifiableList(protocolsCopy);
            Intrinsics.checkNotNullExpressionValue(unmodifiableList, "Collections.unmodifiableList(protocolsCopy)");
            builder.protocols(unmodifiableList);
            // Redirects are not followed, so a 3xx response reaches handleResponse as is, with its
            // code stored in responseCode.
            builder.followRedirects(false);
            builder.followSslRedirects(false);
            // The same value in milliseconds goes to both connectTimeout and readTimeout; 30000 is 30
            // seconds.
            long timeout = this.timeoutMillis;
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            builder.connectTimeout(timeout, timeUnit);
            builder.readTimeout(this.timeoutMillis, timeUnit);
            OkHttpClient client = new OkHttpClient(builder);
            return client;
        } else {
            throw new IllegalArgumentException("protocols must not contain null");
        }
    }

    public final void handleResponse(Response resp) throws IOException {
        this.responseCode = resp.code();
        Headers respHeaders = resp.headers();

        HttpHeaders httpHeaders = new HttpHeaders();
        Comparator comparator = String.CASE_INSENSITIVE_ORDER;

        Intrinsics.checkNotNullExpressionValue(comparator, "CASE_INSENSITIVE_ORDER");
        // Names are collected case-insensitively, so "Date" and "date" collapse into one entry,
        // and each distinct name appears once in sorted order.
        TreeSet distinctNames = new TreeSet(comparator);
        int size = respHeaders.size();

        for (int i = 0; i < size; ++i) {
            distinctNames.add(respHeaders.name(i));
        }

        Set names = Collections.unmodifiableSet(distinctNames);
        Intrinsics.checkNotNullExpressionValue(names, "Collections.unmodifiableSet(result)");
        Iterator namesIter = names.iterator();

        while(namesIter.hasNext()) {
            String name = (String) namesIter.next();
            // Headers.get returns only the last value for a name, so a repeated header keeps one
            // value here; all Set-Cookie values are kept separately in cookies.
            httpHeaders.put(name, respHeaders.get(name));
        }

        this.responseHeaders = httpHeaders;
        String dateStr = resp.header("date");
        // Parses the RFC 1123 date format in the US locale and GMT, the format the HTTP Date
        // header uses.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss zzz", Locale.US);
        TimeZone timeZone = TimeZone.getTimeZone("GMT");

        sdf.setTimeZone(timeZone);

        GregorianCalendar calendar = new GregorianCalendar();
        sdf.setCalendar(calendar);

        try {
            if (dateStr != null) {
                Date tempDate = sdf.parse(dateStr);
                // Milliseconds are reduced to whole seconds, so 1500 ms becomes 1.
                this.serverDate = tempDate.getTime() / 1000;
            }
        } catch (ParseException e) {
            // A malformed Date header surfaces as an unchecked IllegalArgumentException, which get
            // and post still catch so they can close the response before rethrowing.
            throw new IllegalArgumentException(e);
        }

        this.cookies = resp.headers().values("Set-Cookie");

        ResponseBody okBody = resp.body();

        if (okBody != null) {
            this.responseBody = okBody.string();
        }
    }

    public void get(String url, HttpParameters params, HttpHeaders headers) throws IOException {
        // A new client is built on every call and replaces the one stored in httpClient.
        httpClient = buildClient();

        String queryString = null;

        if (params != null) {
            queryString = params.toQueryString();
            // A query string that is empty or only whitespace leaves the URL as given; otherwise
            // MiscUtils.concat of "?" and the query is appended.
            url = TextBuilders.startBuilder(url).append(queryString.trim().length() == 0 ? "" : MiscUtils.concat("?", queryString)).toString();
        }

        Headers okHeaders = null;

        if (headers != null) {
            // Without caller headers, an empty HttpHeaders is converted, so the request carries no
            // extra headers.
            okHeaders = headers.toOkhttpHeaders();
        } else {
            HttpHeaders tmp = new HttpHeaders();
            okHeaders = tmp.toOkhttpHeaders();
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.headers(okHeaders);
        Request request = requestBuilder.build();

        // execute() blocks the calling thread until the response headers arrive or a timeout or
        // I/O error is thrown.
        Response response = ((RealCall) this.httpClient.newCall(request)).execute();

        try {
            handleResponse(response);
        } catch (Throwable er) {
            if (response != null) {
                try {
                    response.close();
                } catch (Throwable e) {
                    er.addSuppressed(e);
                }
            }
            throw er;
        }

        response.close();
    }

    public void post(String url, HttpParameters params, HttpHeaders headers) throws IOException {
        httpClient = buildClient();

        FormBody.Builder formBuilder = new FormBody.Builder();

        if (params != null) {
            Iterator iter = params.keySet().iterator();

            while(iter.hasNext()) {
                String key = (String) iter.next();
                String value = params.get(key);

                if (value == null) {
                    // Parameters with null values are left out of the form rather than sent empty,
                    // and null params give an empty form body.
                    continue;
                }

                Intrinsics.checkNotNullParameter(key, "name");
                formBuilder.add(key, value);
            }
        }

        FormBody body = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", body);

        if (headers != null) {
            Iterator iter = headers.keySet().iterator();

            while(iter.hasNext()) {
                String key = (String) iter.next();
                String value = headers.get(key);

                if (value == null) {
                    continue;
                }

                // Null-valued headers are skipped, and unlike get, headers are added one by one
                // instead of being converted with toOkhttpHeaders.
                requestBuilder.addHeader(key, value);
            }
        }

        Request request = requestBuilder.build();
        Response response = ((RealCall) this.httpClient.newCall(request)).execute();

        try {
            handleResponse(response);
        } catch (Throwable er) {
            try {
                response.close();
            } catch (Throwable e) {
                er.addSuppressed(e);
            }

            throw er;
        }
        response.close();
    }
}
