/*
 * Serialises background source descriptions as a fixed triple: an int type followed by two
 * strings. The static helpers hold the field order and can be called directly, while the overrides
 * only delegate to them. skip, read and write must keep the same order, or the fields that follow
 * in a record go out of step.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import com.quabevik.aqua.launcher.model.BackgroundSourceInfo;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

public class BackgroundSourceInfoMapper extends PropertyMapper<BackgroundSourceInfo> {
    public BackgroundSourceInfoMapper(String propertyName) {
        super(BackgroundSourceInfo.class, propertyName);
    }

    public static BackgroundSourceInfo readFromRecord(InputRecord source) {
        int type = source.readInt();
        String source0 = source.readString();
        String source1 = source.readString();
        return new BackgroundSourceInfo(type, source0, source1);
    }

    public static void skipFromRecord(SkippableRecord source) {
        source.skipInt();
        source.skipString();
        source.skipString();
    }

    public static void writeToRecord(OutputRecord target, BackgroundSourceInfo value) {
        // A null value is still written as three fields, type 0 and two null strings, so reading
        // it back gives a BackgroundSourceInfo with type 0 and null sources rather than null.
        int type = 0;
        String source0 = null, source1 = null;
        if (value != null) {
            type = value.getType();
            source0 = value.getSource();
            source1 = value.getExtraInfo();
        }
        target.writeInt(type);
        target.writeString(source0);
        target.writeString(source1);
    }

    @Override
    public void skip(SkippableRecord source) {
        skipFromRecord(source);
    }

    @Override
    public BackgroundSourceInfo read(InputRecord source) {
        return readFromRecord(source);
    }

    @Override
    public void write(OutputRecord target, BackgroundSourceInfo value) {
        writeToRecord(target, value);
    }

}
