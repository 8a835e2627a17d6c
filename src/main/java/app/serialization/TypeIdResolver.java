/*
 * Maps between Java values and string type ids for polymorphic JSON: init takes the base type, and
 * typeFromId resolves an id back to a JavaType.
 */
package app.serialization;

import app.text.TypeResolutionContext;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;

public interface TypeIdResolver {
    void init(JavaType javaType);

    String describe();

    String getMechanism();

    String idFromValue(Object obj);

    String idFromValueAndType(Object obj, Class<?> cls);

    JavaType typeFromId(TypeResolutionContext typeResolutionContext, String str) throws JsonMappingException;
}
