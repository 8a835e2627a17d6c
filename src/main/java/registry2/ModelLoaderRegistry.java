/*
 * Holds pairs of a data class and its FileEncoder in insertion order. The list is public and
 * mutable, and no lookup is defined here.
 */
package registry2;

import app.option.FileEncoder;

import java.util.ArrayList;
import java.util.List;

public class ModelLoaderRegistry {
    public static final class ModelLoaderEntry<T> {
        public final Class<T> dataClass;
        public final FileEncoder<T> factory;

        public ModelLoaderEntry(Class<T> dataClass, FileEncoder<T> factory) {
            this.dataClass = dataClass;
            this.factory = factory;
        }
    }

    public final List<ModelLoaderEntry<?>> entries = new ArrayList<>();
}
