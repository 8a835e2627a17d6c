/*
 * Binds status 407 and the Proxy-Authenticate header to the proxy's preferred auth schemes from
 * RequestConfig; INSTANCE is a ready-made shared copy.
 */
package http.auth;

import app.http.config.RequestConfig;

import java.util.Collection;

public class ProxyAuthenticate extends HeaderKind {
    public static final ProxyAuthenticate INSTANCE = new ProxyAuthenticate();

    public ProxyAuthenticate() {
        super(407, "Proxy-Authenticate");
    }

    @Override
    public Collection<String> getPreferredAuthSchemes(RequestConfig config) {
        return config.proxyPreferredAuthSchemes;
    }
}
