/*
 * Adds the bytes read from a wrapped stream to a ProgressContext, and makes reads fail once the
 * calling thread is interrupted.
 */
package com.quabevik.aqua.homepackbuzz.client.api.progress;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class ProgressiveInputStream extends FilterInputStream {

	private final ProgressContext progress;
	
	protected ProgressiveInputStream(InputStream in, ProgressContext pc) {
		super(in);
		this.progress = pc;
	}

	@Override
	public int read() throws IOException {
		checkThreadInterrupted();
		int result = super.read();
		if (result != -1) {
			progress.progress(1);
		}
		return result;
	}
	
	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		checkThreadInterrupted();
		int result = super.read(buffer, offset, count);
		// At end of stream the result is -1, which ProgressContext.progress ignores, so no
		// separate check is needed here.
		progress.progress(result);		
		return result;
	}
	
	/**
	 * Thread.interrupted clears the thread's flag while testing it.
	 */
	private void checkThreadInterrupted() throws InterruptedIOException {
		if (Thread.interrupted()) {
			throw new InterruptedIOException();
		}
	}
}
