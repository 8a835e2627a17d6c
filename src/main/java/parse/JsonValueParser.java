package parse;

import android.util.JsonReader;

import java.io.IOException;

/** Reads one value at the reader's position; scale is applied to sizes where the value has any. */
public interface JsonValueParser {
    Object parse(JsonReader reader, float scale) throws IOException;
}
