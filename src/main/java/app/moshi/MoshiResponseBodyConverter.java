/*
 * Reads a response body as a single JSON value through a Moshi adapter. A leading UTF-8 byte order
 * mark is dropped first, content after the value makes the call throw, and the body is closed
 * whether parsing succeeds or fails.
 */
package app.moshi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonUtf8Reader;

import app.launcher.j_2;

import java.io.IOException;

import nj.g;

import okhttp3.ResponseBody;

import okio.ByteString;

public final class MoshiResponseBodyConverter<T> implements j_2<ResponseBody, T> {
  /** Byte order mark (BOM), the unicode character FEFF */
  public static final ByteString UTF8_BOM = ByteString.decodeHex("EFBBBF");

  public final JsonAdapter<T> adapter;

  public MoshiResponseBodyConverter(JsonAdapter<T> adapter) {
    this.adapter = adapter;
  }

  @Override
  public T a(ResponseBody value) throws IOException {
    g source = value.source();
    try {
      // A BOM is not JSON, so it has to be removed before the reader sees the first byte.
      if (source.a0(0, UTF8_BOM)) {
        source.h(UTF8_BOM.size());
      }
      JsonUtf8Reader reader = new JsonUtf8Reader(source);
      T result = adapter.fromJson(reader);
      JsonReader.Token token = reader.peek();
      // Trailing non-whitespace after the first value, as in "{} {}", ends in an exception here
      // instead of being ignored.
      if (token != JsonReader.Token.END_DOCUMENT) {
        throw new JsonDataException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // Closing in finally releases the body after success, a parse error or a trailing-content
      // error alike.
      value.close();
    }
  }
}
