/*
 * Base HttpEntity that keeps the content type and encoding headers and the chunked flag in public
 * fields, which the getters return unchanged.
 */
package app.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public abstract class AbstractEntity implements HttpEntity {
    public Header contentType;
    public Header contentEncoding;
    public boolean chunked;

    @Override
    public Header getContentEncoding() {
        return this.contentEncoding;
    }

    @Override
    public Header getContentType() {
        return this.contentType;
    }

    @Override
    public boolean isChunked() {
        return this.chunked;
    }

    @Deprecated
    @Override
    public void consumeContent() {}
}
