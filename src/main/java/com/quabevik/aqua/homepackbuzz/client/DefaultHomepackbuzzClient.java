/*
 * Sends this client's HTTP calls through a RestTemplate subclass. The subclass rebuilds host-less
 * or API-host URIs from the configured host, path prefix and ports, then sets request headers
 * through a chain of callbacks: device id, extra headers, Basic or Bearer authorization, and
 * Accept-Language. Redirects are followed by the template itself, with a per-thread depth capped
 * at 20, because the connection factory turns automatic following off. A 401 from any API-host
 * path except /oauth/token triggers one token refresh, sent through the same template, and one
 * retry. Device ids from responses are stored, and 503, 401, 410 and 404 errors are rethrown as
 * client-specific exceptions.
 */
package com.quabevik.aqua.homepackbuzz.client;

import com.quabevik.aqua.homepackbuzz.client.api.response.OAuthTokenResponse;
import com.quabevik.aqua.homepackbuzz.client.error.HttpStatusGoneException;
import com.quabevik.aqua.homepackbuzz.client.error.HttpStatusNotFoundException;
import com.quabevik.aqua.homepackbuzz.client.error.HttpStatusUnauthorizedException;
import com.quabevik.aqua.homepackbuzz.client.error.NoRefreshTokenException;
import com.quabevik.aqua.homepackbuzz.client.error.ServiceUnavailableException;
import com.quabevik.aqua.homepackbuzz.widget.client.api.WidgetClientApi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class DefaultHomepackbuzzClient implements HomepackbuzzClient {
    /**
     * Host treated as the service's API: URIs with no host or with this host are rebuilt by
     * resolveUri, and only requests to it get an Authorization header or a token refresh on 401.
     */
    public String apiHost;
    /**
     * Prepended to host-less paths by resolveUri; when set, relativePath strips exactly one
     * leading path segment, so the prefix has to be a single segment such as /v1 for paths like
     * /oauth/token to be recognised.
     */
    public String pathPrefix;
    /**
     * -1 means no port in the rebuilt URI, so the scheme's default port applies; used only when
     * the URI itself names no port.
     */
    public int httpPort = -1;
    public int httpsPort = -1;
    
    public String username;
    public String password;
    /**
     * Read on every Bearer-authorized request and by isLoggedIn, and replaced or cleared by
     * refreshToken; its get() result is dereferenced directly, so it has to return a token object,
     * possibly with a null access token.
     */
    public UserTokenStore tokenStore;
    public Map<String, String> extraHeaders;
    /**
     * Read once per request hop to fill the X-BUZZ-DEVICE-ID header and written whenever a
     * response carries that header, so it must be set before the first request.
     */
    public DeviceIdStore deviceIdStore;
    
    
    public final org.springframework.web.client.RestTemplate restTemplate = new InternalRestTemplate();

    public final HomepackbuzzClientApi uriHelper = new DefaultHomepackbuzzClientApi(this);
    public final WidgetClientApi widgetApi = new WidgetClientApi(this);

    /** The theme service's API, sent through this client. */
    public HomepackbuzzClientApi getApi() {
        return uriHelper;
    }

    @Override
    public org.springframework.web.client.RestTemplate getRestTemplate() {
        return restTemplate;
    }


    public class InternalRestTemplate extends org.springframework.web.client.RestTemplate {
        /**
         * Redirect depth kept per thread, so requests running on different threads count their
         * redirects separately; currentDepth treats an unset value as 0.
         */
        public class RedirectCounter {
            public ThreadLocal<Integer> depth = new ThreadLocal<Integer>();
            public int currentDepth() {
                if (depth.get() == null) {
                    depth.set(0);
                }
                return depth.get();
            }
        }
        public RedirectCounter redirectCounter = new RedirectCounter();

        public InternalRestTemplate() {
            // NoRedirectRequestFactory keeps HttpURLConnection from following 3xx responses, so
            // they reach RedirectAwareExtractor and are followed with this class's header and auth
            // handling.
            super(true, new NoRedirectRequestFactory());

            List converters = getMessageConverters();
            // Each converter of type FormHttpMessageConverter is replaced in place by DefaultMessageConverters,
            // keeping its position in the list.
            for (int i = 0; i < converters.size(); ++i) {
                if (converters.get(i) instanceof org.springframework.http.converter.FormHttpMessageConverter) {
                    // Multipart form bodies then use DefaultMessageConverters' part converters,
                    // which add byte[] and StreamedBody support.
                    converters.set(i, new DefaultMessageConverters());
                }
            }
        }

        @Override
        public <T> T doExecute(URI url, HttpMethod method, org.springframework.web.client.RequestCallback requestCallback, org.springframework.web.client.ResponseExtractor<T> responseExtractor) {
            // Each call starts from zero and restores the caller's depth when done. Redirect hops recurse into
            // executeFollowingRedirects directly, so the count builds up across hops.
            Integer savedDepth = redirectCounter.depth.get();
            redirectCounter.depth.set(0);
            try {
                return executeFollowingRedirects(url, method, requestCallback, responseExtractor);
            } finally {
                // Restoring matters for nested calls on the same thread: a retry at depth 3 calls
                // refreshToken, whose own request runs from 0, and the restore puts the depth back
                // to 3 instead of leaving it at 0.
                redirectCounter.depth.set(savedDepth);
            }
        }

        /**
         * Unchecked so it can leave extractData, which only declares IOException, and unwind the
         * current exchange up to executeFollowingRedirects together with the target URI.
         */
        public class RedirectException extends RuntimeException {
            private static final long serialVersionUID = 1L;
            private final URI location;
            public RedirectException(URI location) {
                this.location = location;
            }
            public URI getLocation() {
                return location;
            }
        }

        public class RedirectAwareExtractor<T> implements org.springframework.web.client.ResponseExtractor<T> {
            public final org.springframework.web.client.ResponseExtractor<T> delegate;
            public RedirectAwareExtractor(org.springframework.web.client.ResponseExtractor<T> delegate) {
                this.delegate = delegate;
            }

            @Override
            public T extractData(org.springframework.http.client.ClientHttpResponse response) throws IOException {
                org.springframework.http.client.ClientHttpResponse r = response;
                // Only a 3xx with a Location header is followed; a 3xx without one, such as a bare
                // 304, goes on to the delegate like any other response. The redirect is thrown
                // before the delegate runs, so a redirect response's device id header is not
                // stored.
                if (r.getStatusCode().series() == HttpStatus.Series.REDIRECTION) {
                    URI location = r.getHeaders().getLocation();
                    if (location != null) {
                        throw new RedirectException(location);
                    }
                }

                if (delegate == null) {
                    return null;
                }
                return delegate.extractData(r);
            }
        }


        /**
         * Sends once through RestTemplate's own doExecute, skipping this class's depth reset. On a
         * 401 from an API-host path other than /oauth/token it refreshes the token and retries
         * once with the same callback chain; the Bearer interceptor reads the token store again,
         * so the retry carries the new token. A 401 from the retry is not retried again.
         */
        public final <T> T executeWithTokenRefresh(URI url, HttpMethod method, org.springframework.web.client.RequestCallback requestCallbackForLogin, org.springframework.web.client.ResponseExtractor<T> responseExtractor, String relativePath) {
            try {
                return super.doExecute(url, method, requestCallbackForLogin, responseExtractor);
            } catch (HttpClientErrorException e) {
                // relativePath is null for other hosts, so they never trigger a refresh;
                // /oauth/token is excluded so a failed login or refresh request does not start
                // another refresh.
                if (e.getStatusCode() == HttpStatus.UNAUTHORIZED && relativePath != null && !relativePath.equals("/oauth/token")) {
                    // refresh token and retry
                    try {
                        refreshToken();
                        return super.doExecute(url, method, requestCallbackForLogin, responseExtractor);
                    } catch (NoRefreshTokenException x) {
                    }
                }
                throw e;
            }
        }

        public <T> T executeFollowingRedirects(URI url, HttpMethod method, org.springframework.web.client.RequestCallback requestCallback, org.springframework.web.client.ResponseExtractor<T> responseExtractor) {
            // Each hop is resolved again, so a host-less Location such as /next is taken relative
            // to apiHost and pathPrefix, not to the previous URL.
            UriComponents uriComponents = resolveUri(url.toString());
            URI resolvedUrl = URI.create(uriComponents.toUriString());

            // Callbacks wrap inward and each sets its own headers before calling the next, so
            // headers are added in the order device id, extra headers, authorization,
            // Accept-Language, and the caller's callback, which may write the body, runs last with
            // every header already in place.
            HeaderInterceptor requestCallbackForLogin = new AcceptLanguageInterceptor(requestCallback);

            String relativePath = relativePath(uriComponents);
            if (relativePath != null) {
                if (relativePath.equals("/oauth/token")) {
                    requestCallbackForLogin = new BasicAuthInterceptor(requestCallbackForLogin);
                } else {
                    requestCallbackForLogin = new BearerAuthInterceptor(requestCallbackForLogin);
                }
            }

            if (extraHeaders != null) {
                requestCallbackForLogin = new CustomHeaderInterceptor(requestCallbackForLogin);
            }

            DeviceIdInterceptor deviceIdInterceptor =
                    new DeviceIdInterceptor(requestCallbackForLogin, deviceIdStore.get());
            DeviceIdResponseExtractor<T> deviceIdExtractor =
                    new DeviceIdResponseExtractor<T>(responseExtractor);
            // Responses pass the redirect check first, then device-id capture, then the caller's
            // extractor, which may be null.
            RedirectAwareExtractor<T> redirectAwareExtractor =
                    new RedirectAwareExtractor<T>(deviceIdExtractor);

            try {
                return executeWithTokenRefresh(resolvedUrl, method, deviceIdInterceptor, redirectAwareExtractor, relativePath);

            } catch (RedirectException e) {
                // Each hop adds 1 and the finally below takes it off again; the 21st nested
                // redirect raises the depth to 21 and fails, so at most 20 are followed per call.
                redirectCounter.depth.set(redirectCounter.currentDepth() + 1);

                if (redirectCounter.currentDepth() > 20) {
                    throw new ResourceAccessException("Too many redirects");
                }

                try {
                    // Recurses with the caller's original callback and extractor, so the header
                    // chain and the auth choice are rebuilt for the new host; the HTTP method
                    // stays the same on every hop.
                    return executeFollowingRedirects(e.getLocation(), method, requestCallback, responseExtractor);
                } finally {
                    redirectCounter.depth.set(redirectCounter.currentDepth() - 1);
                }

            } catch (HttpServerErrorException e) {
                if (e.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    throw new ServiceUnavailableException(e);
                } else {
                    throw e;
                }

            } catch (HttpClientErrorException e) {
                // A 4xx here has already been through executeWithTokenRefresh, so a 401 comes from
                // a non-API host, a missing refresh token, or a retry that also failed; 401, 410
                // and 404 are wrapped with the resolved URL, others rethrown unchanged.
                HttpStatus statusCode = e.getStatusCode();
                if (statusCode == HttpStatus.UNAUTHORIZED) {
                    throw new HttpStatusUnauthorizedException(e, resolvedUrl.toString());
                } else if (statusCode == HttpStatus.GONE) {
                    throw new HttpStatusGoneException(e, resolvedUrl.toString());
                } else if (statusCode == HttpStatus.NOT_FOUND) {
                    throw new HttpStatusNotFoundException(e, resolvedUrl.toString());
                } else {
                    throw e;
                }
            }
        }

        /**
         * Runs beforeRequest, then the next callback if any, then afterRequest; every subclass
         * here works in beforeRequest and leaves afterRequest empty.
         */
        abstract public class HeaderInterceptor implements org.springframework.web.client.RequestCallback {
            public final org.springframework.web.client.RequestCallback next;

            public HeaderInterceptor(org.springframework.web.client.RequestCallback next) {
                this.next = next;
            }

            @Override
            public final void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException {
                beforeRequest(request);
                if (next != null) {
                    next.doWithRequest(request);
                }
                afterRequest(request);
            }

            public abstract void afterRequest(org.springframework.http.client.ClientHttpRequest request);
            public abstract void beforeRequest(org.springframework.http.client.ClientHttpRequest request);
        }

        public class AcceptLanguageInterceptor extends HeaderInterceptor {
            public AcceptLanguageInterceptor(org.springframework.web.client.RequestCallback next) {
                super(next);
            }

            @Override
            public void beforeRequest(org.springframework.http.client.ClientHttpRequest request) {
                // Builds language-country, language and *: a default locale of ko_KR gives ko-KR,
                // ko, *, and one without a country such as en gives en, *.
                Locale defaultLocale = Locale.getDefault();

                StringBuilder acceptLang = new StringBuilder();
                if (org.springframework.util.StringUtils.hasText(defaultLocale.getCountry())) {
                    if (acceptLang.length() > 0) {
                        acceptLang.append(", ");
                    }
                    acceptLang.append(defaultLocale.getLanguage()).append("-").append(defaultLocale.getCountry());
                }
                if (acceptLang.length() > 0) {
                    acceptLang.append(", ");
                }
                acceptLang.append(defaultLocale.getLanguage());

                if (acceptLang.length() > 0) {
                    acceptLang.append(", ");
                }
                acceptLang.append("*");

                request.getHeaders().setAcceptLanguage(acceptLang.toString());
            }

            @Override
            public void afterRequest(org.springframework.http.client.ClientHttpRequest request) {
            }
        }

        public class BasicAuthInterceptor extends HeaderInterceptor {
            public BasicAuthInterceptor(org.springframework.web.client.RequestCallback next) {
                super(next);
            }

            @Override
            public void beforeRequest(org.springframework.http.client.ClientHttpRequest request) {
                // Sent only to /oauth/token, using the username and password fields as they are
                // when the request is written.
                org.springframework.http.HttpBasicAuthentication authorization = new org.springframework.http.HttpBasicAuthentication(username, password);
                request.getHeaders().setAuthorization(authorization);
            }

            @Override
            public void afterRequest(org.springframework.http.client.ClientHttpRequest request) {
            }
        }

        public class BearerAuthInterceptor extends HeaderInterceptor {
            public BearerAuthInterceptor(org.springframework.web.client.RequestCallback next) {
                super(next);
            }

            @Override
            public void beforeRequest(org.springframework.http.client.ClientHttpRequest request) {
                // Reads the store when the request is written rather than when the chain is built,
                // which is what lets a post-refresh retry use the new token; a null access token
                // sends no Authorization header at all.
                final UserToken userToken = tokenStore.get();
                if (userToken.getAccessToken() != null) {
                    org.springframework.http.HttpAuthentication authorization = new org.springframework.http.HttpAuthentication() {
                        @Override
                        public String getHeaderValue() {
                            return new StringBuilder("Bearer ").append(userToken.getAccessToken()).toString();
                        }
                    };
                    request.getHeaders().setAuthorization(authorization);
                }
            }

            @Override
            public void afterRequest(org.springframework.http.client.ClientHttpRequest request) {
            }
        }

        public class CustomHeaderInterceptor extends HeaderInterceptor {
            public CustomHeaderInterceptor(org.springframework.web.client.RequestCallback next) {
                super(next);
            }

            @Override
            public void beforeRequest(org.springframework.http.client.ClientHttpRequest request) {
                // add appends, so an extra header joins any value already set under the same name.
                Map<String, String> headers = extraHeaders;
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        request.getHeaders().add(entry.getKey(), entry.getValue());
                    }
                }
            }

            @Override
            public void afterRequest(org.springframework.http.client.ClientHttpRequest request) {
            }
        }

        public class DeviceIdInterceptor extends HeaderInterceptor {
            public final String deviceId;

            public DeviceIdInterceptor(org.springframework.web.client.RequestCallback next, DeviceId deviceId) {
                super(next);
                // The store's value is fixed when the interceptor is built, once per hop; a null
                // device id is sent as the literal text NULL.
                this.deviceId = deviceId.isNull() ? "NULL" : deviceId.getValue();
            }

            @Override
            public void beforeRequest(org.springframework.http.client.ClientHttpRequest request) {
                request.getHeaders().add("X-BUZZ-DEVICE-ID", deviceId);
            }

            @Override
            public void afterRequest(org.springframework.http.client.ClientHttpRequest request) {
            }
        }

        public class DeviceIdResponseExtractor<T> implements org.springframework.web.client.ResponseExtractor<T> {
            public final org.springframework.web.client.ResponseExtractor<T> delegate;
            public DeviceIdResponseExtractor(org.springframework.web.client.ResponseExtractor<T> delegate) {
                this.delegate = delegate;
            }

            @Override
            public T extractData(org.springframework.http.client.ClientHttpResponse response) throws IOException {
                // Only the first header value is kept; responses without the header leave the
                // stored id as it is.
                String deviceId = response.getHeaders().getFirst("X-BUZZ-DEVICE-ID");
                if (deviceId != null) {
                    deviceIdStore.setDeviceId(deviceId);
                }

                if (delegate == null) {
                    return null;
                }
                return delegate.extractData(response);
            }
        }
    }

    /**
     * Part converters for multipart bodies, where the first one able to write a part's type is
     * used. byte[] goes to the byte-array BodyConverter, String is written as UTF-8 without adding
     * an Accept-Charset header, and StreamedBody parts reach the stream BodyConverter at the end.
     */
    public static class DefaultMessageConverters extends org.springframework.http.converter.FormHttpMessageConverter {
        public DefaultMessageConverters() {
            List converters = new ArrayList();
            converters.add(new BodyConverter(BodyConverter.TYPE_BYTEARRAY));

            org.springframework.http.converter.StringHttpMessageConverter stringConverter = new org.springframework.http.converter.StringHttpMessageConverter(StandardCharsets.UTF_8);
            stringConverter.setWriteAcceptCharset(false);
            converters.add(stringConverter);
            converters.add(new org.springframework.http.converter.ResourceHttpMessageConverter());

            converters.add(new org.springframework.http.converter.xml.SourceHttpMessageConverter());

            converters.add(new BodyConverter(BodyConverter.TYPE_STREAM));

            org.springframework.util.Assert.notEmpty(converters, "'partConverters' must not be empty");
            setPartConverters(converters);
        }

        @Override
        public String getFilename(Object part) {
            // Part filename: from a Resource if present, otherwise from a StreamedBody. Other parts
            // get null.
            String filename = part instanceof org.springframework.core.io.Resource ? ((org.springframework.core.io.Resource)part).getFilename() : null;
            if (filename == null && part instanceof StreamedBody) {
                filename = ((StreamedBody)part).filename;
            }
            return filename;
        }
    }

    /**
     * Returns null when the text is not an http or https URL that UriComponentsBuilder can parse,
     * or when its host is not apiHost.
     */
    public String relativePathOf(String url) {
        try {
            return relativePath(UriComponentsBuilder.fromHttpUrl(url).build());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Gives the path on the API host, or null for other schemes and hosts. With a pathPrefix the
     * first segment is dropped whatever it is: segments v1, oauth, token become /oauth/token, and
     * an empty path becomes /.
     */
    public String relativePath(UriComponents uriComponents) {
        if ("http".equals(uriComponents.getScheme()) || "https".equals(uriComponents.getScheme())) {
            if (uriComponents.getHost().equals(apiHost)) {
                if (pathPrefix == null) {
                    return uriComponents.getPath();
                } else {
                    List<String> pathSegments = new ArrayList<String>(uriComponents.getPathSegments());
                    if (!pathSegments.isEmpty()) {
                        pathSegments.remove(0);
                    }
                    return "/" + org.springframework.util.StringUtils.collectionToDelimitedString(pathSegments, "/");
                }
            }
        }
        return null;
    }

    /**
     * Host-less URIs and those on apiHost are rebuilt: scheme defaults to https, a missing port
     * comes from httpPort or httpsPort for that scheme, and pathPrefix is added only when no host
     * was given, so a full URL to apiHost keeps its own path. With apiHost h and pathPrefix /v1,
     * path /themes with query x=1 becomes scheme https, host h, path /v1/themes, query x=1. Other
     * hosts only get https filled in when they lack a scheme.
     */
    public UriComponents resolveUri(String uri) {
        UriComponents uriComponents = UriComponentsBuilder.fromUriString(uri).build();
        if (uriComponents.getHost() == null || uriComponents.getHost().equals(apiHost)) {
            String scheme = uriComponents.getScheme() != null ? uriComponents.getScheme() : "https";
            int port = uriComponents.getPort() != -1 ? uriComponents.getPort() : (
                    "http".equals(scheme) ? httpPort :
                        "https".equals(scheme) ? httpsPort : -1);
            UriComponentsBuilder b = UriComponentsBuilder.newInstance();
            b.scheme(scheme);
            b.port(port);
            b.host(uriComponents.getHost() != null ? uriComponents.getHost() : apiHost);
            b.path(uriComponents.getHost() != null ? null : pathPrefix);
            b.path(uriComponents.getPath());
            b.query(uriComponents.getQuery());
            // true marks the parts as already encoded, so percent-escapes in the path and query
            // are kept as they are rather than encoded a second time.
            return b.build(true);
        }
        if (uriComponents.getScheme() == null) {
            UriComponentsBuilder b = UriComponentsBuilder.newInstance();
            b.scheme("https");
            b.port(uriComponents.getPort());
            b.host(uriComponents.getHost());
            b.path(uriComponents.getPath());
            b.query(uriComponents.getQuery());
            uriComponents = b.build();
        }
        return uriComponents;
    }

    public String resolveUrl(String uri) {
        return resolveUri(uri).toUriString();
    }

    public boolean isLoggedIn() {
        return tokenStore.get().getAccessToken() != null;
    }

    /**
     * Exchanges the stored refresh token through this client's own template: the host-less
     * /oauth/token URL is resolved against apiHost, gets Basic authorization, and a 401 on it
     * never starts another refresh. The refresh token is passed as a URI variable, so the template
     * expands and encodes it.
     */
    public void refreshToken() throws NoRefreshTokenException {
        UserToken userToken = tokenStore.get();
        if (userToken.getRefreshToken() != null) {
            try {
                OAuthTokenResponse tokenResponse = restTemplate.getForObject(
                        "/oauth/token?grant_type=refresh_token&refresh_token={refresh_token}",
                        OAuthTokenResponse.class,
                        userToken.getRefreshToken());
                UserToken newToken = new UserToken(tokenResponse);
                tokenStore.setUserToken(newToken);

            } catch (HttpClientErrorException e) {
                tokenStore.remove();
            }
        } else {
            tokenStore.remove();
            throw new NoRefreshTokenException("We don't have a refresh_token!!");
        }
    }

    /**
     * Redirects therefore arrive as plain 3xx responses for RedirectAwareExtractor to follow.
     */
    public static class NoRedirectRequestFactory extends TimeoutRequestFactory {
        @Override
        public void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
            super.prepareConnection(connection, httpMethod);
            // Set after super.prepareConnection so the parent's setup cannot turn following back on.
            connection.setInstanceFollowRedirects(false);
        }
    }

    /**
     * Streams request bodies to the connection instead of buffering them, asks for Connection:
     * close on each request, and applies the calling thread's TimeoutHolder values: connect
     * timeout 60000 ms unless set, read timeout left at the connection default unless set.
     */
    public static class TimeoutRequestFactory extends SimpleClientHttpRequestFactory {
        {
            setBufferRequestBody(false);
        }

        private static final Integer DEFAULT_CONNECT_TIMEOUT = 60000;

        @Override
        public void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
            super.prepareConnection(connection, httpMethod);
            connection.addRequestProperty("Connection", "close");
            
            Integer connectTimeout = TimeoutHolder.connectTimeout.get();
            Integer readTimeout = TimeoutHolder.readTimeout.get();
            if (connectTimeout == null) {
                connectTimeout = DEFAULT_CONNECT_TIMEOUT;
            }
            if (connectTimeout != null) {
                connection.setConnectTimeout(connectTimeout);
            }
            if (readTimeout != null) {
                connection.setReadTimeout(readTimeout);
            }
            
            // Clearing makes each set value apply to one connection only: set a read timeout of
            // 5000 and send two requests on the thread, and only the first uses it.
            TimeoutHolder.connectTimeout.set(null);
            TimeoutHolder.readTimeout.set(null);
        }
    }
}
