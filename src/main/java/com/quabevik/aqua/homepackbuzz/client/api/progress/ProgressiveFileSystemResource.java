/*
 * A Spring FileSystemResource whose input and output streams are wrapped so each read and write
 * goes through the progress stream types. Every stream this resource opens is handed the same
 * ProgressContext.
 */
package com.quabevik.aqua.homepackbuzz.client.api.progress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.springframework.core.io.FileSystemResource;

public class ProgressiveFileSystemResource extends FileSystemResource {

    /**
     * Shared by every stream opened from this resource. If several streams are open, they all
     * report to this one context.
     */
    private ProgressContext progress;

    public ProgressiveFileSystemResource(File file, ProgressContext progress) {
        super(file);
        this.progress = progress;
    }

    @Override public InputStream getInputStream() throws IOException {
        InputStream in = super.getInputStream();
        return new ProgressiveInputStream(in, progress);
    }

    @Override public OutputStream getOutputStream() throws IOException {
        OutputStream out = super.getOutputStream();
        return new ProgressiveOutputStream(out, progress);
    }
}
