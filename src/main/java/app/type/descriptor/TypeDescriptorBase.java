/*
 * Common base for type descriptors: holds a non-null Class and declares annotation lookup, nesting
 * and collection and map type-argument resolution for subclasses.
 */
package app.type.descriptor;

import app.core.SerializersModule;

import java.lang.annotation.Annotation;
import java.util.Map;

public abstract class TypeDescriptorBase {

    public final Class<?> type;

    public TypeDescriptorBase(Class<?> type) {
        SerializersModule.checkNotNull(type, "Type must not be null");
        this.type = type;
    }

    public final boolean isMap() {
        // True for Map itself and for any subtype such as HashMap.
        return Map.class.isAssignableFrom(this.type);
    }

    public abstract Annotation[] getAnnotations2();

    public abstract TypeDescriptorBase nested(Class<?> paramClass, int paramInt);

    public abstract Class<?> getCollectionElementType();

    public abstract Class<?> getMapKeyType();

    public abstract Class<?> getMapValueType();

}
