/*
 * Serialises a placeholder item as nine fields: the app component string, icon PNG bytes, extra
 * data bytes and the system app kind's enum name. Five ints follow for component version, preview
 * width, preview height and the preview x and y offsets. A missing component marks the whole value
 * as null, and nested values reuse ComponentNameMapper and BitmapMapper for their encodings. skip,
 * read and write must list the fields in the same order and types, since the fields are read back
 * purely by position.
 */
package com.quabevik.aqua.launcher.model.dao.mapper.types;

import android.content.ComponentName;
import android.graphics.Bitmap;

import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakeItemData.SystemAppKind;
import com.quabevik.aqua.launcher.model.dao.InputRecord;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.SkippableRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.PropertyMapper;

public class FakeItemDataMapper extends PropertyMapper<FakeItemData> {
    public FakeItemDataMapper(String propertyName) {
        super(FakeItemData.class, propertyName);
    }

    @Override
    public void skip(SkippableRecord source) {
        // Two strings, two byte arrays and five ints, in the order write emits them.
        source.skipString();
        source.skipBytes();
        source.skipBytes();
        source.skipString();
        source.skipInt();
        source.skipInt();
        source.skipInt();
        source.skipInt();
        source.skipInt();
    }

    @Override
    public FakeItemData read(InputRecord source) {
        String appComponentNameStr = source.readString();
        byte[] iconBytes = source.readBytes();
        byte[] extraDatas = source.readBytes();
        String systemAppKindStr = source.readString();
        
        // All nine fields are read before the null check, so the record cursor moves past the
        // whole value even when it decodes to null.
        int appCompVersion = source.readInt();
        int previewWidth = source.readInt();
        int previewHeight = source.readInt();
        int previewOffsetX = source.readInt();
        int previewOffsetY = source.readInt();
        
        if (appComponentNameStr == null)
            return null;
        
        ComponentName appComponentName = ComponentNameMapper.unmarshall(appComponentNameStr);
        Bitmap icon = (iconBytes != null ? BitmapMapper.unmarshall(iconBytes) : null);
        // valueOf throws IllegalArgumentException if the stored name no longer matches an enum
        // constant.
        SystemAppKind systemAppKind = (systemAppKindStr != null ? SystemAppKind.valueOf(systemAppKindStr) : null);

        FakeItemData data = new FakeItemData();
        data.setAppComponentName(appComponentName);
        data.setAppCmpVersion(appCompVersion);
        data.setIcon(icon);
        data.setExtraDatas(extraDatas);
        data.setSystemAppKind(systemAppKind);
        data.setPreviewWidth(previewWidth);
        data.setPreviewHeight(previewHeight);
        data.setPreviewOffsetX(previewOffsetX);
        data.setPreviewOffsetY(previewOffsetY);
        return data;
    }

    @Override
    public void write(OutputRecord target, FakeItemData value) {
        // These defaults are written for a null value: null strings and arrays and zero ints,
        // which read turns back into null because the component string is null.
        String appComponentNameStr = null;
        int appCompVersion = 0;
        byte[] iconBytes = null;
        byte[] extraDatas = null;
        String systemAppKindStr = null;
        int previewWidth = 0;
        int previewHeight = 0;
        int previewOffsetX = 0;
        int previewOffsetY = 0;
        
        if (value != null) {
            ComponentName appComponentName = value.getAppComponentName();
            // A non-null value with a null component is also written with a null component string,
            // so it too reads back as null.
            appComponentNameStr = (appComponentName != null ? ComponentNameMapper.marshall(appComponentName) : null);
            
            appCompVersion = value.getAppCmpVersion();
            Bitmap icon = value.getIcon();
            iconBytes = (icon != null ? BitmapMapper.marshall(icon) : null);
            // Extra data bytes are stored as given, with no encoding.
            extraDatas = value.getExtraDatas();
            SystemAppKind systemAppKind = value.getSystemAppKind();
            systemAppKindStr = (systemAppKind != null ? systemAppKind.name() : null);
            previewWidth = value.getPreviewWidth();
            previewHeight = value.getPreviewHeight();
            previewOffsetX = value.getPreviewOffsetX();
            previewOffsetY = value.getPreviewOffsetY();
        }
        
        target.writeString(appComponentNameStr);
        target.writeBytes(iconBytes);
        target.writeBytes(extraDatas);
        target.writeString(systemAppKindStr);
        
        target.writeInt(appCompVersion);
        target.writeInt(previewWidth);
        target.writeInt(previewHeight);
        target.writeInt(previewOffsetX);
        target.writeInt(previewOffsetY);
    }
}
