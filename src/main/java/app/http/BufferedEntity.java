/*
 * Wraps an entity and, unless it is already repeatable with a known length, reads all of its
 * content into a byte array once in the constructor. After that, each accessor serves from that
 * array when it exists and delegates to the wrapped entity when content is null.
 */
package app.http;

import static app.check.Checks.checkArgument;
import static app.check.Checks.checkNotNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;

public class BufferedEntity extends WrappedEntity {
    final private byte[] content;
    
    /**
     * 繰り返し読めない、または長さが不明なエンティティの内容をメモリに読み込む。
     * @param entity
     * @throws IOException
     */
    public BufferedEntity(HttpEntity entity) throws IOException {
    	super(entity);
        // An entity that is repeatable and reports a length of 0 or more can be reread, so no copy
        // is made and every call delegates.
        if (entity.isRepeatable() && entity.getContentLength() >= 0) {
        	content = null;
            return;
        }

        final InputStream instream = entity.getContent();
        if (instream != null) {
            try {
                // The buffer is an int-indexed array, so a declared length above Integer.MAX_VALUE
                // is rejected before any bytes are read.
                checkArgument(
                        entity.getContentLength() <= Integer.MAX_VALUE,
                        "HTTP entity too large to be buffered in memory");
                int initlen;
                if (entity.getContentLength() < 0) {
                    // A negative length means unknown, so the buffer starts at 4096 bytes and
                    // grows as append needs it; a known length presizes it exactly.
                    initlen = 4096;
                } else {
                    initlen = (int)entity.getContentLength();
                }
                final ByteArrayBuffer buffer = new ByteArrayBuffer(initlen);
                final byte[] tmp = new byte[4096];
                int l;
                // コンテンツ全体のストリーム化。最終的にByteArrayになる
                while((l = instream.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                }
                content = buffer.toByteArray();
            } finally {
                // The source stream is closed even when the size check or a read throws.
                instream.close();
            }
        } else {
        	// No stream to read, so the entity stays unbuffered and every accessor falls back to
        	// the wrapped entity.
        	content = null;
        }
    }
    
    @Override
    public InputStream getContent() {
        if (content != null) {
            return new ByteArrayInputStream(content);
        } else {
            return super.getContent();
        }
    }
    
    @Override
    public long getContentLength() {
        if (content != null) {
            return content.length;
        } else {
            return super.getContentLength();
        }
    }
    
    @Override
    public boolean isChunked() {
        // Buffered bytes have a fixed length, so the entity is only chunked when it was not
        // buffered and the wrapped one is chunked.
        return content == null && super.isChunked();
    }
    
    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isStreaming() {
        return content == null && super.isStreaming();
    }
    
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        checkNotNull(outstream, "Output stream");
        if (content != null) {
            outstream.write(content);
        } else {
            // Unbuffered entities stream straight from the wrapped entity.
            super.wrappedEntity.writeTo(outstream);
        }
    }
}
