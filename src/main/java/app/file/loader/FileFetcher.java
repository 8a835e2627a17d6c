/*
 * Wraps a non-null File as a Glide Resource whose get returns that same file, whose size always
 * counts as 1, and whose recycle does nothing.
 */
package app.file.loader;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.util.Objects;

public class FileFetcher implements Resource {
    public final Object file;

    public FileFetcher(File file) {
        super();
        Objects.requireNonNull(file, "Argument must not be null");
        this.file = file;
    }

    @Override
    public Class getResourceClass() {
        return this.file.getClass();
    }

    @Override
    public void recycle() {
    }

    @Override
    public final Object get() {
        return this.file;
    }

    @Override
    public final int getSize() {
        return 1;
    }
}
