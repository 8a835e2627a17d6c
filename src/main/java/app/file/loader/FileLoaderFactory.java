/*
 * Decoder that accepts every input, which must be a File or the cast throws, and wraps it in a
 * FileFetcher, ignoring the width, height and options.
 */
package app.file.loader;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import app.option.Options;
import app.option.ResourceDecoder;

public class FileLoaderFactory implements ResourceDecoder {
    @Override
    public Resource decode(Object file, int width, int height, Options options) {
        File file_ = (File) file;
        return new FileFetcher((File) file);
    }

    @Override
    public boolean handles(Object file, Options options) {
        File file_ = (File) file;
        return true;
    }
}
