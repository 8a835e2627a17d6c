/*
 * Streams an HTTP response body into a file while reporting download progress. The constructor
 * creates the file's parent directories. Extraction first compares the declared size with free
 * disk space, then copies the body in 1 KB chunks through a counting stream.
 */
package com.quabevik.aqua.homepackbuzz.client.api.progress;

import com.quabevik.aqua.homepackbuzz.client.error.NotEnoughStorageSpaceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

public class ProgressiveFileDownloadResponseExtractor implements ResponseExtractor<Void> {
	
	private final File out;
	private final ProgressListener progressListener;
	
	public ProgressiveFileDownloadResponseExtractor(File out,
			ProgressListener progressListener) {
		this.out = out;
		this.progressListener = progressListener;
		
		File parent = out.getParentFile();
		if (parent != null) parent.mkdirs();
	}
	
	/**
	 * Walks up through ancestors while the free space is 0, which File reports for paths that do
	 * not exist yet. Returns 0 if no ancestor reports any space.
	 */
	private long getFreeSpace (File dst)
	{
		long retVal = dst.getFreeSpace();
		
		while (retVal == 0 && dst.getParentFile () != null)
		{
			dst = dst.getParentFile ();
			retVal = dst.getFreeSpace();
		}
		
		return retVal;
	}
	
	@Override
	public Void extractData(ClientHttpResponse response) throws IOException {
		long contentLength = response.getHeaders().getContentLength();
		
		long diskFreeSpace = getFreeSpace (out);
		// A free space of 0 means unknown and skips the check. A missing Content-Length reads as
		// -1, so it can never exceed the free space.
		if (diskFreeSpace > 0 && diskFreeSpace < contentLength)
		{
			throw new NotEnoughStorageSpaceException(contentLength, diskFreeSpace);
		}
		
		InputStream is = new ProgressiveInputStream(response.getBody(), new ProgressContext(progressListener, contentLength));
		FileOutputStream os = new FileOutputStream(out);
		try {
			byte[] buffer = new byte[1024];
			for (int len; (len = is.read(buffer)) > 0; ) {
				os.write(buffer, 0, len);
			}
		} finally {
			try {
				is.close();
			} finally {
				os.close();
			}
		}
		return null;
	}
	
}
