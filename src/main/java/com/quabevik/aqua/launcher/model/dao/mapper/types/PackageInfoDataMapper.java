/*
 * Serialises package info as a package name string followed by an int version code. The static
 * helpers fix the field order and the instance overrides delegate to them; a null package name
 * stands for a null value.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import com.quabevik.aqua.launcher.model.PackageInfoData;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

public class PackageInfoDataMapper extends PropertyMapper<PackageInfoData> {
    public PackageInfoDataMapper(String propertyName) {
        super(PackageInfoData.class, propertyName);
    }

    public static PackageInfoData readFromRecord(InputRecord source) {
        String packageName = source.readString();
        // The version code is read before the null check, so both fields are consumed even when
        // the result is null.
        int versionCode = source.readInt();
        if(packageName == null)
        {
            return null;
        }
        
        PackageInfoData data = new PackageInfoData();
        data.setPackageName(packageName);
        data.setVersionCode(versionCode);
        return data;
    }

    public static void skipFromRecord(SkippableRecord source) {
        // Must match the two fields, string then int, that writeToRecord emits.
        source.skipString();
        source.skipInt();
    }

    public static void writeToRecord(OutputRecord target, PackageInfoData value) {
        String packageName = null;
        // A null value writes a null name and version 0, which reads back as null.
        int versionCode = 0;
        
        if (value != null) {
            packageName = value.getPackageName();
            versionCode = value.getVersionCode();
        }
        
        target.writeString(packageName);
        target.writeInt(versionCode);
    }

    @Override
    public void skip(SkippableRecord source) {
        skipFromRecord(source);
    }

    @Override
    public PackageInfoData read(InputRecord source) {
        return readFromRecord(source);
    }

    @Override
    public void write(OutputRecord target, PackageInfoData value) {
        writeToRecord(target, value);
    }
}
