package data.schema;

/**
 * @param <T> the type of object to be serialized
 */
public interface ObjectFieldWriter<T> extends ObjectWriter<T, ScalarWriter> {}
