/*
 * Turns a value into a UTF-8 JSON request body: the Moshi adapter writes into an in-memory buffer,
 * and the buffered result is then wrapped with MEDIA_TYPE.
 */
package app.moshi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonUtf8Writer;

import app.launcher.j_2;

import java.io.IOException;

import nj.e_2;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.v_2;

public final class MoshiRequestBodyConverter<T> implements j_2<T, RequestBody> {

  public static final MediaType MEDIA_TYPE = MediaType.b("application/json; charset=UTF-8");

  public final JsonAdapter<T> adapter;

  public MoshiRequestBodyConverter(JsonAdapter<T> adapter) {
    this.adapter = adapter;
  }

  @Override
  public RequestBody a(T value) throws IOException {
    e_2 buffer = new e_2();
    JsonUtf8Writer writer = new JsonUtf8Writer(buffer);
    // The whole value is serialized before the body exists, so any adapter failure propagates from
    // this call.
    adapter.toJson(writer, value);
    return new v_2(buffer.n0(), MEDIA_TYPE);
  }
}
