/*
 * Describes a reflected field's type and, through nested, the types inside it, resolving
 * collection element and map key and value types from the field at the current nesting level. All
 * descriptors nested from one field share a typeIndexes map from level to type-argument index,
 * which is passed to the resolver.
 */
package app.type.descriptor;

import app.core.SerializersModule;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.convert.TypeDescriptor;

public class FieldTypeDescriptor extends TypeDescriptorBase {

    public final Field field;
    public final int nestingLevel;
    /**
     * Null until the first nested call, then shared by reference with every descriptor nested from
     * this one.
     */
    public Map<Integer, Integer> typeIndexes;

    public FieldTypeDescriptor(Field paramField) {
        super(paramField.getType());
        this.field = paramField;
        this.nestingLevel = 1;
    }

    @Override
    public Annotation[] getAnnotations2() {
        return TypeDescriptor.nullSafeAnnotations(this.field.getAnnotations());
    }

    @Override
    public TypeDescriptorBase nested(Class<?> paramClass, int paramInt) {
        if (this.typeIndexes == null) {
            // Created only on the first nested call, so fields that are never nested allocate no
            // map.
            this.typeIndexes = new HashMap(4);
        }
        // Example: a top-level descriptor nested with index 1 gives level 2 and records 2 to 1 in
        // the shared map; nesting a sibling at level 2 overwrites that entry.
        return new FieldTypeDescriptor(paramClass, this.field, this.nestingLevel + 1, paramInt, this.typeIndexes);
    }

    @Override
    public Class<?> getCollectionElementType() {
        return SerializersModule.resolveFieldTypeArgument(this.field, Collection.class, 0, this.typeIndexes, this.nestingLevel);
    }

    @Override
    public Class<?> getMapKeyType() {
        return SerializersModule.resolveFieldTypeArgument(this.field, Map.class, 0, this.typeIndexes, this.nestingLevel);
    }

    @Override
    public Class<?> getMapValueType() {
        return SerializersModule.resolveFieldTypeArgument(this.field, Map.class, 1, this.typeIndexes, this.nestingLevel);
    }

    /**
     * Requires a non-null map, since it writes this level's index into it.
     */
    public FieldTypeDescriptor(Class<?> paramClass, Field paramField, int paramInt1, int paramInt2, Map<Integer, Integer> paramMap) {
        super(paramClass);
        this.field = paramField;
        this.nestingLevel = paramInt1;
        this.typeIndexes = paramMap;
        paramMap.put(Integer.valueOf(paramInt1), Integer.valueOf(paramInt2));
    }

}
