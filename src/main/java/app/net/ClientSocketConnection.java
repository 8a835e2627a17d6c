/*
 * A client HTTP connection with inet details that also exposes and lets callers replace its raw
 * Socket, and gives its SSL session.
 */
package app.net;

import java.net.Socket;

import javax.net.ssl.SSLSession;

import org.apache.http.HttpClientConnection;
import org.apache.http.HttpInetConnection;

public interface ClientSocketConnection extends HttpClientConnection, HttpInetConnection {
	Socket getSocket();
	void setSocket(Socket socket);

	SSLSession getSslSession();
}
