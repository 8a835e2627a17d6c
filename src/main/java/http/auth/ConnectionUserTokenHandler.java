package http.auth;

import java.security.Principal;

import javax.net.ssl.SSLSession;

import org.apache.http.HttpConnection;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.Credentials;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.protocol.HttpContext;

import app.net.ClientSocketConnection;
import client.ClientContext;
import core.CoreContext;
import state.AuthSchemeState;

public class ConnectionUserTokenHandler implements UserTokenHandler {

    public static final ConnectionUserTokenHandler INSTANCE = new ConnectionUserTokenHandler();

    public ConnectionUserTokenHandler() {
        super();
    }

    /**
     * Extract a user principal from connection if it is available from a negotiated SSL state
     * or previously used authentication scheme that can generate per-connection authentication headers.
     * Otherwise return null.
     *
     */
    @Override
    public Object getUserToken(final HttpContext context) {
        final ClientContext coreContext = ClientContext.adapt(context);
        Principal userPrincipal = null;

        // 1. Try to get principal from the primary auth state
        final AuthSchemeState stateProxy = coreContext.getPrimaryAuthState();
        // The secondary state is consulted only when the primary state is non-null. A null primary
        // skips both.
        if (stateProxy != null) {
            userPrincipal = principalFromAuthState(stateProxy);

            if (userPrincipal == null) {
                // 2. Fall back to the secondary auth state
                userPrincipal = principalFromAuthState(coreContext.getSecondaryAuthState());
            }
        }

        // 3. Try to get the principal from SSL session
        if (userPrincipal == null) {
            // The connection attribute must be set, because conn is dereferenced without a null
            // check.
            final HttpConnection conn = ((CoreContext) coreContext).getAttribute("http.connection", HttpConnection.class);
            // A closed connection, or one that is not a ClientSocketConnection, gives no SSL
            // principal.
            if (conn.isOpen() && conn instanceof ClientSocketConnection) {
                final ClientSocketConnection eofSensorConnection = (ClientSocketConnection) conn;
                final SSLSession sslSession = eofSensorConnection.getSslSession();
                if (sslSession != null) {
                    // This is the principal this side presented during the handshake, and it is
                    // null if none was sent.
                    userPrincipal = sslSession.getLocalPrincipal();
                }
            }
        }

        return userPrincipal;
    }

    /**
     * Only a complete, connection-based scheme yields a principal. Any other scheme returns null
     * even when credentials exist.
     */
    public static Principal principalFromAuthState(final AuthSchemeState authState) {
        final AuthScheme authScheme = authState.scheme;
        if (authScheme != null && authScheme.isComplete() && authScheme.isConnectionBased()) {
            final Credentials credentials = authState.credentials;
            if (credentials != null) {
                return credentials.getUserPrincipal();
            }
        }

        return null;
    }

}
