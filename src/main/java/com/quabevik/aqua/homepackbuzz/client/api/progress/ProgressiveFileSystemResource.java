package com.quabevik.aqua.homepackbuzz.client.api.progress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import progress.ProgressInputStream;
import progress.ProgressListener;
import progress.ProgressOutputStream;

import resource.FileResource;

/**
 * Both streams report to the same listener instance; a FileNotFoundException from the file is
 * thrown before any wrapping.
 */
public class ProgressiveFileSystemResource extends FileResource {

    private ProgressListener progress;

    public ProgressiveFileSystemResource(File file, ProgressListener progress) {
        super(file);
        this.progress = progress;
    }

    @Override public InputStream getInputStream() throws FileNotFoundException {
        InputStream in = super.getInputStream();
        return new ProgressInputStream(in, progress);
    }

    @Override public OutputStream getOutputStream() throws FileNotFoundException {
        OutputStream out = super.getOutputStream();
        return new ProgressOutputStream(out, progress);
    }
}
