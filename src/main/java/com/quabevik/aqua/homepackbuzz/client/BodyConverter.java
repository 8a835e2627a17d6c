/*
 * Converts HTTP bodies in one of two modes fixed at construction. Byte-array mode (1) reads and
 * writes byte[] bodies, lists application/octet-stream before any media type, and reports the
 * array length as Content-Length. Stream mode (0) only writes StreamedBody values, which write
 * themselves into the output stream before it is flushed; it never reads and reports no length.
 * Mode values other than 0 and 1 act as byte-array mode everywhere except getContentLength, which
 * returns null for them.
 */
package com.quabevik.aqua.homepackbuzz.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.util.FileCopyUtils;

public class BodyConverter extends AbstractHttpMessageConverter<Object> {
    static final int TYPE_BYTEARRAY = 1;
    static final int TYPE_STREAM = 0;

    public final int mode;

    public BodyConverter(int mode) {
        // The first listed type becomes the default content type in getDefaultContentType, so
        // byte-array bodies go out as application/octet-stream.
        super(mode == TYPE_BYTEARRAY 
                ? new MediaType[] {new MediaType("application", "octet-stream"), MediaType.ALL}
                : new MediaType[] {MediaType.ALL} 
                );
        this.mode = mode;
    }

    @Override
    public boolean supports(Class clazz) {
        switch (mode) {
            // Any mode other than TYPE_STREAM behaves as byte-array mode.
            case TYPE_STREAM: return StreamedBody.class.isAssignableFrom(clazz);
            default: return byte[].class.equals(clazz);
        }
    }

    @Override
    public void writeInternal(Object body, HttpOutputMessage outputMessage) throws IOException {
        switch (mode) {
            case TYPE_STREAM:
                ((StreamedBody)body).writeTo(outputMessage.getBody());
                outputMessage.getBody().flush();
                break;
            default: FileCopyUtils.copy((byte[])body, outputMessage.getBody()); break;
        }
    }
    
    @Override
    public boolean canRead(Class clazz, MediaType mediaType) {
        switch (mode) {
            case TYPE_STREAM: return false;
            default: return super.canRead(clazz, mediaType);
        }
    }

    @Override
    public Long getContentLength(Object body, MediaType contentType) {
        switch (mode) {
            case TYPE_BYTEARRAY: return (long)((byte[])body).length;
            default: return null;
        }
    }

    @Override
    public MediaType getDefaultContentType(Object part) {
        switch (mode) {
            case TYPE_STREAM: {
                StreamedBody streamedBody = (StreamedBody)part;
                // Every streamed part is labelled application/octet-stream, whatever its filename.
                return MediaType.APPLICATION_OCTET_STREAM;
            }
            default:
                List<MediaType> mediaTypes = getSupportedMediaTypes();
                return !mediaTypes.isEmpty() ? mediaTypes.get(0) : null;
        }
    }

    @Override
    public Object readInternal(Class aClass, HttpInputMessage inputMessage) throws IOException {
        switch (mode) {
            case TYPE_STREAM: return null;
            default:
                long contentLength = inputMessage.getHeaders().getContentLength();
                // Sizes the buffer from Content-Length, for example 10 bytes for a header of 10,
                // or 4096 when the header is absent and getContentLength gives -1; the buffer
                // still grows past this if more bytes arrive.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(contentLength >= 0 ? (int)contentLength : 4096);
                FileCopyUtils.copy(inputMessage.getBody(), baos);
                return baos.toByteArray();
        }
    }
}
