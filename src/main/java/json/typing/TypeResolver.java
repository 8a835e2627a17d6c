/*
 * Abstract hook that turns a Jackson base type and a reflected generic type, given type bindings
 * and a type factory, into a resolved JavaType.
 */
package json.typing;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeBindings;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.lang.reflect.Type;

public abstract class TypeResolver {
    public abstract JavaType resolveType(
        JavaType baseType,
        Type genericType,
        TypeBindings b,
        TypeFactory tf
    );
}
