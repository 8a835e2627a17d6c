/*
 * Maps a long property to a single long field, using the primitive long type for the property.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

public class LongMapper extends PropertyMapper<Long> {
    public LongMapper(String propertyName) {
        super(long.class, propertyName);
    }

    @Override
    public void skip(SkippableRecord source) {
        // Steps over the one long field that write emits.
        source.skipLong();
    }

    @Override
    public Long read(InputRecord source) {
        return source.readLong();
    }

    @Override
    public void write(OutputRecord target, Long value) {
        // Unboxes the value, so it must not be null.
        target.writeLong(value);
    }
}
