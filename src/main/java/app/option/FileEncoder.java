/*
 * Contract for encoding a T into a File using Options; it returns a boolean.
 */
package app.option;

import java.io.File;

public interface FileEncoder<T> {
    boolean encode(T data, File file, Options options);
}
