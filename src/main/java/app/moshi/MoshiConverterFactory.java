/*
 * Resolves a Moshi JsonAdapter for a requested type and wraps it in MoshiRequestBodyConverter from
 * a or MoshiResponseBodyConverter from b. Both lookups pass the annotations through qualifiers, so
 * an adapter registered for a JsonQualifier annotation is picked instead of the plain adapter for
 * that type.
 */
package app.moshi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonQualifier;
import com.squareup.moshi.Moshi;

import app.launcher.j_2;
import app.launcher.x_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class MoshiConverterFactory extends j_2.a_2 {

  public final Moshi moshi;

  // The option flags are accepted but not applied.
  public MoshiConverterFactory(
      Moshi moshi, boolean lenient, boolean failOnUnknown, boolean serializeNulls) {
    this.moshi = moshi;
  }

  @Override
  public j_2<?, RequestBody> a(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, x_2 retrofit) {
    JsonAdapter<Object> adapter = moshi.adapter(type, qualifiers(parameterAnnotations), null);
    return new MoshiRequestBodyConverter<>(adapter);
  }

  @Override
  public j_2<ResponseBody, ?> b(Type type,
      Annotation[] annotations, x_2 retrofit) {
    JsonAdapter<Object> adapter = moshi.adapter(type, qualifiers(annotations), null);
    return new MoshiResponseBodyConverter<>(adapter);
  }

  public static Set<? extends Annotation> qualifiers(Annotation[] annotations) {
    Set<Annotation> result = null;
    for (Annotation annotation : annotations) {
      if (annotation.annotationType().isAnnotationPresent(JsonQualifier.class)) {
        if (result == null) result = new LinkedHashSet<>();
        result.add(annotation);
      }
    }
    return result != null
        ? Collections.unmodifiableSet(result)
        : Collections.<Annotation>emptySet();
  }
}
