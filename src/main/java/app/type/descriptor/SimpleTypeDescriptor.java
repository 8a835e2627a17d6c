/*
 * Descriptor built from a bare Class with no field or parameter behind it, so it reports no
 * annotations and resolves element, key and value types from the class alone.
 */
package app.type.descriptor;

import app.core.SerializersModule;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;

import org.springframework.core.convert.TypeDescriptor;

public class SimpleTypeDescriptor extends TypeDescriptorBase {

    public SimpleTypeDescriptor(Class<?> type) {
        super(type);
    }

    @Override
    public Annotation[] getAnnotations2() {
        return TypeDescriptor.EMPTY_ANNOTATION_ARRAY;
    }

    @Override
    public TypeDescriptorBase nested(Class<?> paramClass, int paramInt) {
        // The type index is dropped, and only the nested class is described.
        return new SimpleTypeDescriptor(paramClass);
    }

    @Override
    public Class<?> getCollectionElementType() {
        return SerializersModule.resolveTypeArgument(this.type, Collection.class, 0);
    }

    @Override
    public Class<?> getMapKeyType() {
        return SerializersModule.resolveTypeArgument(this.type, Map.class, 0);
    }

    @Override
    public Class<?> getMapValueType() {
        return SerializersModule.resolveTypeArgument(this.type, Map.class, 1);
    }

}
