/*
 * Base for request bodies that write themselves to a given stream and carry a filename for their
 * multipart part.
 */
package com.quabevik.aqua.homepackbuzz.client;

import java.io.OutputStream;

abstract public class StreamedBody {
    public final String filename;
    
    public StreamedBody(String filename) {
        this.filename = filename;
    }
    abstract public long length();
    abstract public void writeTo(OutputStream output);
}
