/*
 * Writes an object's fields one at a time, and each call returns a writer so calls can chain. The
 * name-based variants are deprecated in favor of the FieldDescriptor ones.
 */
package data.schema;

import java.io.IOException;

public interface FieldWriter {
    @Deprecated
    FieldWriter writeNamedInt(String fieldName, int value);
    FieldWriter writeLong(FieldDescriptor field, long value);
    FieldWriter writeInt(FieldDescriptor field, int value);
    FieldWriter writeBoolean(FieldDescriptor field, boolean value);

    @Deprecated
    FieldWriter writeNamedObject(String fieldName, Object value) throws IOException;
    FieldWriter writeObject(FieldDescriptor field, Object value) throws IOException;
}
