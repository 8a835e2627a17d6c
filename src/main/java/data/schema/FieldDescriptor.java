/*
 * Names a field and carries a map of extra properties keyed by class. Equality and hashing cover
 * both the name and the properties, while the text form prints the name and only the property
 * values.
 */
package data.schema;

import java.util.Collections;
import java.util.Map;

import app.text.TextBuilders;

public final class FieldDescriptor {
    public final String name;
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor of(String name) {
        // The result equals any descriptor with the same name and an empty property map.
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof FieldDescriptor)) {
            return false;
        } else {
            FieldDescriptor that = (FieldDescriptor) obj;
            return this.name.equals(that.name) && this.properties.equals(that.properties);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal descriptors hash alike.
        return (this.name.hashCode() * 31 + this.properties.hashCode());
    }

    @Override
    public String toString() {
        return TextBuilders.startBuilder("FieldDescriptor{name=").append(this.name)
            .append(", properties=").append(this.properties.values()).append("}").toString();
    }
}
