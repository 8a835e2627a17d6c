/*
 * Memberless marker interface parameterized by an HttpMessage subtype.
 */
package httpmessage;

import org.apache.http.HttpMessage;

public interface MessageType<T extends HttpMessage> {
}
