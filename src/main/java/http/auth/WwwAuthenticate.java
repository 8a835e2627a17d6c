/*
 * Binds status 401 and the WWW-Authenticate header to the target's preferred auth schemes from
 * RequestConfig; INSTANCE is a ready-made shared copy.
 */
package http.auth;

import app.http.config.RequestConfig;

import java.util.Collection;

public class WwwAuthenticate extends HeaderKind {
    public static final WwwAuthenticate INSTANCE = new WwwAuthenticate();

    public WwwAuthenticate() {
        super(401, "WWW-Authenticate");
    }

    @Override
    public Collection<String> getPreferredAuthSchemes(RequestConfig config) {
        return config.targetPreferredAuthSchemes;
    }
}
