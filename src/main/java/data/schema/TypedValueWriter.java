/*
 * An ObjectWriter whose writer argument is fixed to FieldWriter.
 */
package data.schema;

public interface TypedValueWriter<T> extends ObjectWriter<T, FieldWriter> {}
