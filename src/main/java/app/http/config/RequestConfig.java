/*
 * Immutable set of HTTP request options covering proxy, local address, redirect, authentication
 * and timeout settings, all given in one constructor call. DEFAULT supplies the baseline values,
 * and toString renders every field for logging.
 */
package app.http.config;

import java.net.InetAddress;
import java.util.Collection;

import org.apache.http.HttpHost;

public class RequestConfig implements Cloneable {

    /**
     * Baseline: expect-continue off, stale-connection check on, redirects and relative redirects
     * on, circular redirects off with at most 50, authentication on, no proxy, local address,
     * cookie spec or preferred schemes, and -1 for all three timeouts.
     */
    public static final RequestConfig DEFAULT = new RequestConfig(
            false,
            null,
            null,
            true,
            null,
            true,
            true,
            false,
            50,
            true,
            null,
            null,
            -1,
            -1,
            -1);

    public final boolean expectContinueEnabled;
    public final HttpHost proxy;
    public final InetAddress localAddress;
    public final boolean staleConnectionCheckEnabled;
    public final String cookieSpec;
    public final boolean redirectsEnabled;
    public final boolean relativeRedirectsAllowed;
    public final boolean circularRedirectsAllowed;
    public final int maxRedirects;
    public final boolean authenticationEnabled;
    public final Collection<String> targetPreferredAuthSchemes;
    public final Collection<String> proxyPreferredAuthSchemes;
    /**
     * The three timeouts are plain ints with no range check; DEFAULT sets each to -1.
     */
    public final int connectionRequestTimeout;
    public final int connectTimeout;
    public final int socketTimeout;

    /**
     * Stores every argument as given with no validation, so null references and negative counts or
     * timeouts are accepted.
     */
    public RequestConfig(
            final boolean expectContinueEnabled,
            final HttpHost proxy,
            final InetAddress localAddress,
            final boolean staleConnectionCheckEnabled,
            final String cookieSpec,
            final boolean redirectsEnabled,
            final boolean relativeRedirectsAllowed,
            final boolean circularRedirectsAllowed,
            final int maxRedirects,
            final boolean authenticationEnabled,
            final Collection<String> targetPreferredAuthSchemes,
            final Collection<String> proxyPreferredAuthSchemes,
            final int connectionRequestTimeout,
            final int connectTimeout,
            final int socketTimeout) {
        super();
        this.expectContinueEnabled = expectContinueEnabled;
        this.proxy = proxy;
        this.localAddress = localAddress;
        this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
        this.cookieSpec = cookieSpec;
        this.redirectsEnabled = redirectsEnabled;
        this.relativeRedirectsAllowed = relativeRedirectsAllowed;
        this.circularRedirectsAllowed = circularRedirectsAllowed;
        this.maxRedirects = maxRedirects;
        this.authenticationEnabled = authenticationEnabled;
        // The preferred auth scheme collections are kept as given.
        this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
        this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
        this.connectionRequestTimeout = connectionRequestTimeout;
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
    }

    /**
     * Relies on Cloneable and Object.clone, which makes a shallow copy: the copy shares the proxy,
     * local address and auth-scheme collections with this instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The cast cannot fail, because Object.clone returns an instance of this object's own
        // runtime class.
        return (RequestConfig) super.clone();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // maxRedirects is printed before circularRedirectsAllowed, out of field order, and null
        // fields print as null, so DEFAULT begins "[expectContinueEnabled=false, proxy=null,
        // localAddress=null".
        builder.append("[expectContinueEnabled=").append(expectContinueEnabled)
                .append(", proxy=").append(proxy)
                .append(", localAddress=").append(localAddress)
                .append(", staleConnectionCheckEnabled=").append(staleConnectionCheckEnabled)
                .append(", cookieSpec=").append(cookieSpec)
                .append(", redirectsEnabled=").append(redirectsEnabled)
                .append(", relativeRedirectsAllowed=").append(relativeRedirectsAllowed)
                .append(", maxRedirects=").append(maxRedirects)
                .append(", circularRedirectsAllowed=").append(circularRedirectsAllowed)
                .append(", authenticationEnabled=").append(authenticationEnabled)
                .append(", targetPreferredAuthSchemes=").append(targetPreferredAuthSchemes)
                .append(", proxyPreferredAuthSchemes=").append(proxyPreferredAuthSchemes)
                .append(", connectionRequestTimeout=").append(connectionRequestTimeout)
                .append(", connectTimeout=").append(connectTimeout)
                .append(", socketTimeout=").append(socketTimeout)
                .append("]");
        return builder.toString();
    }

}
