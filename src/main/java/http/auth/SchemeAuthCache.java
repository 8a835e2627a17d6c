/*
 * Maps hosts to auth schemes in a plain HashMap. Put, get and remove all pass the host through
 * normalizeHost first, so an entry stored under one form of the port is found under the other.
 */
package http.auth;

import java.util.HashMap;

import app.net.PortResolver;
import util.LauncherUtils;
import auth.AuthSchemeCache;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScheme;
import org.apache.http.conn.UnsupportedSchemeException;

/**
 * Keeps auth schemes per host; hosts without a port are stored under
 * their scheme's default port.
 */
public class SchemeAuthCache implements AuthSchemeCache {

    public final HashMap<HttpHost, AuthScheme> authSchemes;
    public final PortResolver schemeRegistry;

    public SchemeAuthCache() {
        super();
        this.authSchemes = new HashMap<HttpHost, AuthScheme>();
        // The port resolver is the shared LauncherUtils.primary instance, and normalizeHost casts
        // it back to LauncherUtils to look up default ports.
        this.schemeRegistry = LauncherUtils.primary;
    }

    @Override
    public void put(final HttpHost host, final AuthScheme scheme) {
        this.authSchemes.put(normalizeHost(host), scheme);
    }

    @Override
    public AuthScheme get(final HttpHost host) {
        return this.authSchemes.get(normalizeHost(host));
    }

    @Override
    public void remove(final HttpHost host) {
        this.authSchemes.remove(normalizeHost(host));
    }

    public HttpHost normalizeHost(final HttpHost host) {
        // Zero or negative ports, such as -1 for an unset port, are replaced with the scheme's
        // default. If the scheme is unsupported, the host is returned unchanged and keyed as
        // given.
        if (host.getPort() <= 0) {
            try {
                int port = ((LauncherUtils) this.schemeRegistry).getDefaultPort(host);
                return new HttpHost(host.getHostName(), port, host.getSchemeName());
            } catch (UnsupportedSchemeException ignore) {
            }
        }
        return host;
    }


    @Override
    public String toString() {
        return this.authSchemes.toString();
    }

}
