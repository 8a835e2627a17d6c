package com.quabevik.aqua.homepackbuzz.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import wk.g;

import xk.h_2;

/**
 * A single class with two modes. TYPE_BYTEARRAY reads and writes byte[]. TYPE_STREAM only writes
 * StreamedBody and never reads.
 */
public class BodyConverter extends zk.a_2 {
    static final int TYPE_BYTEARRAY = 1;
    static final int TYPE_STREAM = 0;

    public final int mode;

    public BodyConverter(int mode) {
        // Byte-array mode also advertises application/octet-stream first, so that type is the one
        // used for its parts.
        super(mode == TYPE_BYTEARRAY 
                ? new g[] {new g("application", "octet-stream"), g.d}
                : new g[] {g.d} 
                );
        this.mode = mode;
    }

    @Override
    public boolean m(Class clazz) {
        switch (mode) {
            // The literal 0 is TYPE_STREAM. Any other mode value behaves as byte-array mode.
            case 0: return StreamedBody.class.isAssignableFrom(clazz);
            default: return byte[].class.equals(clazz);
        }
    }

    @Override
    public void n(Object body, wk.f_2 outputMessage) throws IOException {
        switch (mode) {
            case 0:
                ((StreamedBody)body).writeTo(outputMessage.b());
                outputMessage.b().flush();
                break;
            default: org.springframework.util.h_2.b((byte[])body, outputMessage.b()); break;
        }
    }
    
    @Override
    public boolean g(Class clazz, g mediaType) {
        switch (mode) {
            // Stream mode never reads, so it cannot be picked to decode a response.
            case 0: return false;
            default: return super.g(clazz, mediaType);
        }
    }

    @Override
    public Long j(Object body, g contentType) {
        switch (mode) {
            // Only byte arrays report a length up front. Streamed bodies report null.
            case 1: return (long)((byte[])body).length;
            default: return null;
        }
    }

    @Override
    public g k(Object part) {
        switch (mode) {
            case 0: {
                StreamedBody streamedBody = (StreamedBody)part;
                return g.C;
            }
            default:
                List<g> mediaTypes = d();
                return !mediaTypes.isEmpty() ? mediaTypes.get(0) : null;
        }
    }

    @Override
    public Object l(Class aClass, h_2 inputMessage) {
        switch (mode) {
            case 0: return null;
            default:
                long contentLength = inputMessage.a().getContentLength();
                // The buffer is sized from Content-Length when the server sends one, otherwise it
                // starts at 4096 bytes and grows.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(contentLength >= 0 ? (int)contentLength : 4096);
                org.springframework.util.h_2.a(((xk.c_2)inputMessage).d(), baos);
                return baos.toByteArray();
        }
    }
}
