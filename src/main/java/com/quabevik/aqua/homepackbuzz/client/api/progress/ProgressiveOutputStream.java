/*
 * Adds the bytes written to a wrapped stream to a ProgressContext, and throws
 * InterruptedIOException once the writing thread is interrupted.
 */
package com.quabevik.aqua.homepackbuzz.client.api.progress;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public class ProgressiveOutputStream extends FilterOutputStream {

	private final ProgressContext progress;
	
	public ProgressiveOutputStream(OutputStream out, ProgressContext pc) {
		super(out);
		this.progress = pc;
	}

	@Override
	public void write(int oneByte) throws IOException {
		checkThreadInterrupted();
		super.write(oneByte);
		progress.progress(1);
	}
	
	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		checkThreadInterrupted();
		// Writes straight to out instead of calling super. FilterOutputStream's array write loops
		// through write(int), which would count every byte twice.
		out.write(buffer, offset, length);
		progress.progress(length);
	}
	
	private void checkThreadInterrupted() throws InterruptedIOException {
		if (Thread.interrupted()) {
			throw new InterruptedIOException();
		}
	}
}
