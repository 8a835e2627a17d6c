/*
 * Wraps another Moshi JsonAdapter so that null is rejected in both directions: reading a JSON null
 * token or writing a null value throws JsonDataException with the reader's or writer's path. Every
 * other value passes straight to the delegate.
 */
package adapter;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

import javax.annotation.Nullable;

public final class NonNullAdapter<T> extends JsonAdapter<T> {

    public final JsonAdapter<T> delegate;

    public NonNullAdapter(JsonAdapter<T> delegate) {
        this.delegate = delegate;
    }

    @Nullable
    @Override
    public T fromJson(com.squareup.moshi.JsonReader reader) throws IOException {
        // peek does not consume the token, so the reader is still positioned on the null when the
        // exception is thrown.
        if (reader.peek() == JsonReader.Token.NULL) {
            throw new JsonDataException("Unexpected null at " + reader.getPath());
        }
        return delegate.fromJson(reader);
    }

    @Override
    public void toJson(JsonWriter writer, @Nullable T value) throws IOException {
        if (value == null) {
            throw new JsonDataException("Unexpected null at " + writer.getPath());
        }
        delegate.toJson(writer, value);
    }

    @Override
    public String toString() {
        return delegate + ".nonNull()";
    }

}
