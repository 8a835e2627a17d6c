/*
 * Sends each service API call through a Spring RestTemplate, passing only a path and query. Just
 * before sending, the template adds the configured server base URL, HTTP Basic credentials and an
 * X-Client-Key header. Bodies are converted to and from JSON by the single Jackson converter
 * installed. Per-call read timeouts travel in thread-local values: an API method stores one, and
 * the request factory applies it to the HttpURLConnection while preparing it and then clears both
 * values. So a timeout set on a thread applies only to the next request made on that same thread.
 * Subclasses supply the Base64 encoder.
 */
package com.quabevik.aqua.homepackbuzz.apps.service.client;

import com.quabevik.aqua.homepackbuzz.apps.service.request.StatsRequest;
import com.quabevik.aqua.homepackbuzz.apps.service.response.AppCategoryMapResponse;
import com.quabevik.aqua.homepackbuzz.apps.service.response.AppPreferenceAutoSelectResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.ApplicationInfoResponse;
import com.quabevik.aqua.homepackbuzz.apps.service.response.ComponentKindMapResponse;
import com.quabevik.aqua.homepackbuzz.apps.service.response.RecommendedAppListResponse;
import com.quabevik.aqua.homepackbuzz.apps.service.response.StatsPolicyResponse;
import com.quabevik.aqua.homepackbuzz.apps.service.response.UserAppPreferenceListResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Implementation of HomepackbuzzAppsServiceClient using RestTemplate
 * 
 */
public abstract class RestTemplateHomepackbuzzAppsServiceClient extends AbstractHomepackbuzzAppsServiceClient {
    
    /**
     * All five are 10,000 ms. The stats, stats-policy and application-info calls set none, so this
     * class gives them no read timeout.
     */
    private static final int READ_TIMEOUT_GET_APPKINDS = 10 * 1000; // 10sec
    private static final int READ_TIMEOUT_GET_APPCATEGORIES = 10 * 1000; // 10sec
    private static final int READ_TIMEOUT_GET_APPPREFERENCES = 10 * 1000; // 10sec
    private static final int READ_TIMEOUT_GET_AUTO_APPPREFERENCES = 10 * 1000; // 10sec
    private static final int READ_TIMEOUT_GET_RECOMMEND_APPS = 10 * 1000; // 10sec
    
    private RestTemplate restTemplate;
    /**
     * Used whenever the request URI has no scheme, which holds for the relative paths the API
     * methods pass. Any value other than http or https makes getServerUrl throw.
     */
    private String defaultScheme = "https";
    
    public RestTemplateHomepackbuzzAppsServiceClient(ServerConfiguration serverConfiguration, ClientCredentials clientCredential) {
        super();
        
        // Built before the setters run. The template reads configuration and credentials through
        // the outer instance only at request time, so this order does not affect them.
        restTemplate = new InternalRestTemplate();
        
        setServerConfiguration(serverConfiguration);
        setClientCredentials(clientCredential);
    }
    
    /**
     * Produces the text after "Basic " in the Authorization header from the bytes of id:secret.
     */
    protected abstract String base64Encode(byte[] value);
    
    protected RestTemplate getRestTemplate() {
        return restTemplate;
    }
    
    public String getDefaultScheme() {
        return defaultScheme;
    }
    
    public void setDefaultScheme(String defaultScheme) {
        this.defaultScheme = defaultScheme;
    }
    
    /**
     * Decorates whatever callback RestTemplate built for the call by adding the auth headers first
     * and then delegating.
     */
    private class HttpBasicAuthenticationRequestCallbackWrapper implements RequestCallback {

        private final RequestCallback target;
        
        public HttpBasicAuthenticationRequestCallbackWrapper(RequestCallback target) {
            this.target = target;
        }

        @Override
        public void doWithRequest(ClientHttpRequest request) throws IOException {
            // Credentials are read on every request, so a later setClientCredentials affects the
            // next call. If none were ever set, this value is null and the next line dereferences
            // it.
            ClientCredentials clientCredential = getClientCredentials();
            String clientId = clientCredential.getClientId();
            String clientSecret = clientCredential.getClientSecret();
            String clientKey = clientCredential.getClientKey();
            
            // Only the id and secret are required here; the key is not checked.
            if (clientId == null)
                throw new IllegalStateException("clientId is null !");
            if (clientSecret == null)
                throw new IllegalStateException("clientSecret is null !");
            
            // For id a and secret b, the header is "Basic " plus the Base64 of the ASCII bytes of
            // "a:b". Characters outside US-ASCII become the charset's replacement byte.
            String userPassToEncode = clientId + ":" + clientSecret;
            request.getHeaders().add("Authorization", "Basic " + base64Encode(userPassToEncode.getBytes("US-ASCII")));
            request.getHeaders().add("X-Client-Key", clientKey);
            
            // The factory streams unbuffered bodies, so the headers must be in place before the
            // wrapped callback writes the body.
            target.doWithRequest(request);
        }
        
    }
    
    private class InternalRestTemplate extends RestTemplate {
        
        public InternalRestTemplate() {
            // Replaces the default converter list with the Jackson JSON converter alone, so every
            // request and response body goes through JSON.
            super(new InternalHttpComponentsHttpRequestFactory());
            
            List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
            messageConverters.add(new MappingJackson2HttpMessageConverter());
            setMessageConverters(messageConverters);
        }

        @Override
        protected <T> T doExecute(URI url, HttpMethod method, RequestCallback requestCallback, ResponseExtractor<T> responseExtractor) throws RestClientException {
            // The incoming URI carries the path and query given by the API method. Only its
            // scheme, if present, is used to choose http or https; its host is ignored.
            UriComponents uriComponents = UriComponentsBuilder.fromUri(url).build();
            String scheme = defaultScheme;
            
            if (uriComponents.getScheme() != null)
                scheme = uriComponents.getScheme();
            
            URI finalUrl = UriComponentsBuilder.fromHttpUrl(getServerUrl(scheme))
                    .path(uriComponents.getPath())
                    .query(uriComponents.getQuery())
                    .build(true)
                    .toUri();
            
            // wrap requestCallback for http basic authentication
            RequestCallback requestCallbackToUse = new HttpBasicAuthenticationRequestCallbackWrapper(requestCallback);
            
            // Every call on this template, not only the API methods here, goes through this
            // rewrite and gets the auth wrapper.
            return super.doExecute(finalUrl, method, requestCallbackToUse, responseExtractor);
        }
    }
    
    static class InternalHttpComponentsHttpRequestFactory extends SimpleClientHttpRequestFactory {
        private static final int DEFAULT_CONNECTION_TIMEOUT_IN_MS = 10 * 1000;

        public InternalHttpComponentsHttpRequestFactory() {
            // Unbuffered mode streams the body to the connection instead of holding it in memory
            // first.
            setBufferRequestBody(false);
        }

        @Override
        protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
            super.prepareConnection(connection, httpMethod);
            
            // Asks the server to close the connection after the response instead of keeping it
            // alive for reuse.
            connection.addRequestProperty("Connection", "close");

            Integer connectTimeout = TimeoutConfig.getConnectTimeout();
            Integer readTimeout = TimeoutConfig.getReadTimeout();
            
            // A missing connect timeout falls back to 10,000 ms, while a missing read timeout
            // leaves the connection's own default in place.
            if (connectTimeout == null)
                connectTimeout = DEFAULT_CONNECTION_TIMEOUT_IN_MS;
            
            if (connectTimeout != null)
                connection.setConnectTimeout((int)connectTimeout);
            if (readTimeout != null)
                connection.setReadTimeout((int)readTimeout);
            
            // Clearing both per-thread values limits each override to one request. The next
            // request on this thread starts from the defaults again unless its caller sets new
            // values.
            TimeoutConfig.setConnectTimeout(null);
            TimeoutConfig.setReadTimeout(null);
        }
    }
    
    /**
     * Holds per-thread timeout overrides in milliseconds. A value set on one thread is invisible
     * to requests made on other threads.
     */
    public static final class TimeoutConfig {

        private static final ThreadLocal<Integer> connectTimeout = new ThreadLocal<Integer>();
        private static final ThreadLocal<Integer> readTimeout = new ThreadLocal<Integer>();

        private TimeoutConfig() {
        }

        public static Integer getConnectTimeout() {
            return connectTimeout.get();
        }

        public static void setConnectTimeout(Integer connectTimeoutInMs) {
            connectTimeout.set(connectTimeoutInMs);
        }

        /**
         * Reads without clearing. For example, with nothing set, getConnectTimeout(5000) returns
         * 5000.
         */
        public static int getConnectTimeout(int defaultInMs) {
            Integer timeout = getConnectTimeout();
            return timeout != null ? timeout : defaultInMs;
        }

        public static Integer getReadTimeout() {
            return readTimeout.get();
        }

        public static void setReadTimeout(Integer readTimeoutInMs) {
            readTimeout.set(readTimeoutInMs);
        }

        public static int getReadTimeout(int defaultInMs) {
            Integer timeout = getReadTimeout();
            return timeout != null ? timeout : defaultInMs;
        }
    }
    
    // HomepackbuzzAppsServiceApi implementation
    
    @Override
    public UserAppPreferenceListResponse getAllAppPreferences() {
        // Set immediately before the call on the same thread, because the factory reads and clears
        // it while preparing this request.
        TimeoutConfig.setReadTimeout(READ_TIMEOUT_GET_APPPREFERENCES);
        // The default locale fills {0} in its toString form, for example en_US.
        return restTemplate.getForObject("/api/v1/apppreference/all?locale={0}", UserAppPreferenceListResponse.class, Locale.getDefault());
    }

    @Override
    public ComponentKindMapResponse getKindsOfApps(
            Collection<String> components) {
        TimeoutConfig.setReadTimeout(READ_TIMEOUT_GET_APPKINDS);
        // The component names are sent as a JSON array body.
        return restTemplate.postForObject("/api/v1/appkind/of/components", components, ComponentKindMapResponse.class);
    }
    
    @Override
    public AppCategoryMapResponse getAppCategories(Collection<String> components) {
        TimeoutConfig.setReadTimeout(READ_TIMEOUT_GET_APPCATEGORIES);
        return restTemplate.postForObject("/api/v1/appcategories", components, AppCategoryMapResponse.class);
    }

    @Override
    public RecommendedAppListResponse getRecommendAppList(String packageName, String appKind, int iconWidth) {
        TimeoutConfig.setReadTimeout(READ_TIMEOUT_GET_RECOMMEND_APPS);
        // The variables fill the placeholders by position, from {0} to {3}.
        return restTemplate.getForObject("/api/v1/app/matching_list/{0}/items?locale={1}&kind={2}&icon_width={3}",
                RecommendedAppListResponse.class, packageName, Locale.getDefault(), appKind, iconWidth);
    }
    
    @Override
    public StatsPolicyResponse getStatsPolicyResponse() {
        // No read timeout is set here, so unless one is already pending on this thread, the
        // connection's default applies.
        return restTemplate.getForObject("/api/v1/app/stats/policy", StatsPolicyResponse.class);
    }

    @Override
    public void postUsedAppsStats(String deviceId,
            Map<String, Integer> execution, Map<String, Integer> activation,
            Map<String, Integer> relation, Map<String, Integer> preference) {
        // Bundles the device id and the four count maps into one JSON body.
        StatsRequest statsRequest = new StatsRequest();
        statsRequest.setDeviceId(deviceId);
        statsRequest.setExecution(execution);
        statsRequest.setActivation(activation);
        statsRequest.setRelation(relation);
        statsRequest.setPreference(preference);
        // The Location header that postForLocation returns is discarded, so failures surface only
        // as exceptions thrown by the template.
        restTemplate.postForLocation("/api/v1/app/stats", statsRequest);
    }
    
    @Override
    public AppPreferenceAutoSelectResponse getAutoSelect(Map<String, List<String>> autoSelectRequest) {
        TimeoutConfig.setReadTimeout(READ_TIMEOUT_GET_AUTO_APPPREFERENCES);
        return restTemplate.postForObject("/api/v1/apppreference/autoselect", autoSelectRequest, AppPreferenceAutoSelectResponse.class);
    }
    
    @Override
    public ApplicationInfoResponse getApplicationInfo(String packageName, int iconWidth) {
        // With varargs, the named placeholders are filled in argument order: packageName, then
        // locale, then width.
        return restTemplate.getForObject("/api/v1/app/package/{packageName}/info?locale={locale}&icon_width={width}",
                ApplicationInfoResponse.class, packageName, Locale.getDefault(), iconWidth);
    }
}
