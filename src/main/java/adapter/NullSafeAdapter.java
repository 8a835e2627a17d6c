/*
 * Wraps a Moshi JsonAdapter so that null never reaches the delegate. A JSON null token is read as
 * null, and a null value is written as JSON null. All other input goes to the delegate unchanged.
 */
package adapter;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

import javax.annotation.Nullable;

public final class NullSafeAdapter<T> extends JsonAdapter<T> {

    public final JsonAdapter<T> delegate;

    public NullSafeAdapter(JsonAdapter<T> delegate) {
        this.delegate = delegate;
    }

    @Nullable
    @Override
    public T fromJson(JsonReader reader) throws IOException {
        if (reader.peek() == JsonReader.Token.NULL) {
            // nextNull consumes the token; without it the reader would stay positioned on the
            // null.
            return reader.nextNull();
        }
        return delegate.fromJson(reader);
    }

    @Override
    public void toJson(JsonWriter writer, @Nullable T value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else {
            delegate.toJson(writer, value);
        }
    }

    @Override
    public String toString() {
        return delegate + ".nullSafe()";
    }

}
