/*
 * Binds a String property, named by propertyKey, to the string operations of the record
 * interfaces: skipping, reading and writing each hand off to the one matching string method of the
 * given record.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

public class StringMapper extends PropertyMapper<String> {
    public StringMapper(String propertyKey) {
        super(String.class, propertyKey);
    }

    @Override
    public void skip(SkippableRecord r) {
        r.skipString();
    }

    @Override
    public String read(InputRecord r) {
        return r.readString();
    }

    @Override
    public void write(OutputRecord r, String value) {
        r.writeString(value);
    }
}
