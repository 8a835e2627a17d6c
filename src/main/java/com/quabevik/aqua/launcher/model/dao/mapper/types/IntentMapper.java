/*
 * Stores an Intent as its URI string form and parses it back on read, with a null string for a
 * null Intent.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import android.content.Intent;

import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

import java.net.URISyntaxException;

public class IntentMapper extends PropertyMapper<Intent> {
    public IntentMapper(String propertyName) {
        super(Intent.class, propertyName);
    }

    public String marshall(Intent value) {
        // Flag 0 selects the default intent URI format, which parseUri with flag 0 reads back.
        return value.toUri(0);
    }

    @Override
    public void skip(SkippableRecord source) {
        source.skipString();
    }

    public Intent unmarshall(String value) {
        try {
            return Intent.parseUri(value, 0);
        } catch (URISyntaxException e) {
            // A malformed stored string surfaces as an unchecked exception rather than a null
            // intent.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Intent read(InputRecord source) {
        String intentUri = source.readString();
        // A null string means a null Intent was written.
        if (intentUri == null)
            return null;
        return unmarshall(intentUri);
    }

    @Override
    public void write(OutputRecord target, Intent value) {
        String intentUri = null;
        if (value != null) {
            intentUri = marshall(value);
        }
        target.writeString(intentUri);
    }
}
