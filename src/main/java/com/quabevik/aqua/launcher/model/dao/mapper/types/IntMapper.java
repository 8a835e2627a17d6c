/*
 * Maps an int property to a single int field, using the primitive int type for the property.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

public class IntMapper extends PropertyMapper<Integer> {
    public IntMapper(String propertyName) {
        super(int.class, propertyName);
    }

    @Override
    public void skip(SkippableRecord source) {
        source.skipInt();
    }

    @Override
    public Integer read(InputRecord source) {
        return source.readInt();
    }

    @Override
    public void write(OutputRecord target, Integer value) {
        // The boxed value is unboxed here, so a null Integer cannot be written.
        target.writeInt(value);
    }
}
