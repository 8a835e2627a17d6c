package com.quabevik.aqua.homepackbuzz.client;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart part whose bytes are written by a callback straight to the request body
 * (WriteCallbackMultipartHttpMessageConverter), under the given file name.
 */
public abstract class WriteCallbackMultipart {
	private final String filename;

	public WriteCallbackMultipart(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public abstract void write(OutputStream os) throws IOException;

	public abstract long contentLength();
}
