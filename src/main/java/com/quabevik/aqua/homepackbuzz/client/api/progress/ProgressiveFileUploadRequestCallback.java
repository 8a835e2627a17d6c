/*
 * Sends a file as the raw application/octet-stream body of a request, with Content-Length set from
 * the file's size.
 */
package com.quabevik.aqua.homepackbuzz.client.api.progress;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.RequestCallback;

public class ProgressiveFileUploadRequestCallback implements RequestCallback {
	
	private final File in;
	private final ProgressListener progressListener;
	
	public ProgressiveFileUploadRequestCallback(File in,
			ProgressListener progressListener) {
		this.in = in;
		this.progressListener = progressListener;
	}
	
	@Override
	public void doWithRequest(ClientHttpRequest request) throws IOException {
		long contentLength = in.length();
		request.getHeaders().setContentLength(contentLength);
		request.getHeaders().setContentType(MediaType.APPLICATION_OCTET_STREAM);
		
		// The headers are set before getBody is requested. FileCopyUtils.copy then writes through
		// the counting stream, reports each chunk against the file length, and closes both
		// streams.
		InputStream is = new FileInputStream(in);
		OutputStream os = new ProgressiveOutputStream(request.getBody(), new ProgressContext(progressListener, contentLength));
		
		FileCopyUtils.copy(is, os);
	}
	
}
