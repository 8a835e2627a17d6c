/*
 * An empty generic type whose second parameter must be an Apache HttpConnection.
 */
package app.net;

import org.apache.http.HttpConnection;

public interface TypedConnection<T, C extends HttpConnection> {
}
