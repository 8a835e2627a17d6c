/*
 * Factory for HttpMessageParser instances reading from a SessionInputBuffer under given
 * MessageConstraints.
 */
package httpmessage;

import http.MessageConstraints;

import org.apache.http.HttpMessage;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;

public interface MessageParserFactory<T extends HttpMessage> {
    HttpMessageParser create(SessionInputBuffer buffer, MessageConstraints constraints);
}
