/*
 * A base for writers that emit type ids around JSON values. Subclasses supply the inclusion mode,
 * the property name and the prefix and suffix writing. createTypeId turns the annotation-level
 * inclusion mode into a WritableTypeId that those writers consume.
 */
package app.serialization;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.WritableTypeId;
import com.fasterxml.jackson.databind.BeanProperty;

import app.json.JsonHelper;

public abstract class TypeIdWriter {
    public abstract TypeIdWriter forProperty(BeanProperty beanProperty);

    public abstract JsonTypeInfo.As getInclusionMode();

    public abstract String getPropertyName();

    public abstract WritableTypeId writeTypePrefix(JsonGenerator jsonGenerator, WritableTypeId writableTypeId);

    public abstract WritableTypeId writeTypeSuffix(JsonGenerator jsonGenerator, WritableTypeId writableTypeId);

    /**
     * Maps each JsonTypeInfo.As to its matching WritableTypeId.Inclusion. The three property modes
     * also set field d to getPropertyName(); for example, PROPERTY with name "type" gives
     * METADATA_PROPERTY and d = "type". The two wrapper modes leave d unset.
     */
    public WritableTypeId createTypeId(Object typeId, JsonToken valueShape) {
        WritableTypeId typeIdDef = new WritableTypeId(typeId, valueShape);
        switch (getInclusionMode()) {
            case WRAPPER_OBJECT:
                typeIdDef.e = WritableTypeId.Inclusion.WRAPPER_OBJECT;
                break;
            case WRAPPER_ARRAY:
                typeIdDef.e = WritableTypeId.Inclusion.WRAPPER_ARRAY;
                break;
            case EXISTING_PROPERTY:
                typeIdDef.e = WritableTypeId.Inclusion.PAYLOAD_PROPERTY;
                typeIdDef.d = getPropertyName();
                break;
            case EXTERNAL_PROPERTY:
                typeIdDef.e = WritableTypeId.Inclusion.PARENT_PROPERTY;
                typeIdDef.d = getPropertyName();
                break;
            case PROPERTY:
                typeIdDef.e = WritableTypeId.Inclusion.METADATA_PROPERTY;
                typeIdDef.d = getPropertyName();
                break;
            // Any mode not listed reaches JsonHelper.unreachable and never returns a
            // WritableTypeId.
            default:
                JsonHelper.unreachable();
                throw null;
        }
        return typeIdDef;
    }
}
